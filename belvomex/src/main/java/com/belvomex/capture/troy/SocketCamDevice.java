/*
 * Answers set and get property requests for one device identified by a handle, routing each
 * request by property id through a switch. Work that needs outside state, such as the viewfinder,
 * data source status or battery level, is delegated to the SocketCamListener. Every outcome goes
 * back through that same listener, with the handle passed as the capture port. Each path of
 * setProperty ends in exactly one set response or failed set response, and each path of
 * getProperty in exactly one get response or failed get response. Unsupported ids produce a
 * PropertyError carrying PROPERTY_NOT_SUPPORTED.
 */
package com.belvomex.capture.troy;

import com.belvomex.capture.Property;
import com.belvomex.capture.types.DataSource;
import com.belvomex.capture.types.DataSourceId;
import com.belvomex.capture.types.DataSourceStatus;
import com.belvomex.capture.types.Device;

import java.util.logging.Logger;

public class SocketCamDevice {
    public static final String TAG = SocketCamDevice.class.getSimpleName();
    private static final Logger log = Logger.getLogger(SocketCamDevice.class.getName());

    public static final String DEVICE_NAME_SOCKET_CAM_C820 = "SocketCam C820";

    /**
     * Passed as the capturePort argument of every listener call, so the listener can tell which
     * device a response belongs to.
     */
    private int mHandle;
    private final Device mDevice;

    /**
     * The callbacks fall into queries the device makes (viewfinder, data source status, battery
     * level) and result notifications. Set and get results each have a success variant and a
     * failed variant.
     */
    public interface SocketCamListener {
        void triggerViewFinder(int capturePort, boolean onOff);
        boolean setDataSourceStatus(int dataSourceId, @DataSourceStatus int status, int capturePort);
        @DataSourceStatus
        int getDataSourceStatus(@DataSourceId int dataSourceId, int capturePort);
        long getBatteryLevel();
        void onSetPropertyResponse(int capturePort, Property property);
        void onGetPropertyResponse(int capturePort, Property property);
        void onSetPropertyFailedResponse(int capturePort, Property property, PropertyError error);
        void onGetPropertyFailedResponse(int capturePort, Property property, PropertyError error);
    }

    private SocketCamListener mSocketCamListener;

    public SocketCamDevice(int handle, Device device, SocketCamListener socketCamListener) {
        mHandle = handle;
        mDevice = device;
        mSocketCamListener = socketCamListener;
    }

    public void setProperty(Property property) {
        log.fine("SocketCam: setProperty");
        int propertyId = property.id;
        switch (propertyId) {
            // Only trigger bytes 1, 5 and 2 are accepted. Byte 1 switches the viewfinder off and
            // byte 5 switches it on, each before the success response. Byte 2 is acknowledged with
            // no other listener action, and any other byte is reported as a failed set.
            case 1179653: // trigger
                byte triggerType = property.getByte();
                if (triggerType == 1) {
                    mSocketCamListener.triggerViewFinder(mHandle, false/*on*/);
                    mSocketCamListener.onSetPropertyResponse(mHandle, property);
                } else if (triggerType == 5) {
                    mSocketCamListener.triggerViewFinder(mHandle, true/*on*/);
                    mSocketCamListener.onSetPropertyResponse(mHandle, property);
                } else if (triggerType == 2) {
                    mSocketCamListener.onSetPropertyResponse(mHandle, property);
                } else {
                    log.fine("SocketCam: unknown trigger type");
                    setPropertyFailed(property);
                }
                break;
            case 590105:
                // accepted without any change on the device
                mSocketCamListener.onSetPropertyResponse(mHandle, property);
                break;
            case 7798788: // data source
                DataSource dataSource = property.getDataSource();
                // The listener's boolean decides the outcome: true echoes the request back as the
                // set response, and false reports it as not supported.
                if (mSocketCamListener.setDataSourceStatus(dataSource.id, dataSource.getStatus(), mHandle)) {
                    mSocketCamListener.onSetPropertyResponse(mHandle, property);
                } else {
                    setPropertyFailed(property);
                }
                break;
            default:
                log.fine("SocketCam: unknown property");
                setPropertyFailed(property);
                break;
        }
    }

    /**
     * The failed response carries the original property, so the receiver can match it to the
     * request that caused it.
     */
    private void setPropertyFailed(Property property) {
        PropertyError error = new PropertyError.Builder().
                setErrorCode(PropertyError.PROPERTY_NOT_SUPPORTED).
                setErrorMessage("Property not supported").
                build();
        mSocketCamListener.onSetPropertyFailedResponse(mHandle, property, error);
    }

    public void getProperty(Property property) {
        log.fine("SocketCam: getProperty");
        int propertyId = property.id;
        switch(propertyId) {
            case 65803: // battery level
                // The listener's long is narrowed to int before the response property is built.
                int batteryLevel = (int)mSocketCamListener.getBatteryLevel();
                // Get responses are new Property objects built from the id and the looked-up
                // value, not the incoming request.
                Property getResponse = Property.create(65803, batteryLevel);
                mSocketCamListener.onGetPropertyResponse(mHandle, getResponse);
                break;
            case 7798788: // data source
                // Only the id is taken from the request's data source. Its status is replaced with
                // the listener's current value, so a request for id 38 is answered with id 38 and
                // whatever status the listener returns for 38.
                int dataSourceId = property.getDataSource().getId();
                int status = mSocketCamListener.getDataSourceStatus(dataSourceId, mHandle);
                Property dataSourceResponse = Property.create(7798788, DataSource.create(dataSourceId, status));
                mSocketCamListener.onGetPropertyResponse(mHandle, dataSourceResponse);
                break;
            case 327936: // device name
                // The name response is always the fixed C820 string, whatever mDevice holds.
                Property getNameResponse = Property.create(327936, DEVICE_NAME_SOCKET_CAM_C820);
                mSocketCamListener.onGetPropertyResponse(mHandle, getNameResponse);
                break;
            default:
                log.fine("SocketCam: unknown property");
                getPropertyFailed(property);
                break;
        }
    }

    private void getPropertyFailed(Property property) {
        PropertyError error = new PropertyError.Builder().
                setErrorCode(PropertyError.PROPERTY_NOT_SUPPORTED).
                setErrorMessage("Property not supported").
                build();
        mSocketCamListener.onGetPropertyFailedResponse(mHandle, property, error);
    }

    public int getHandle() {
        return mHandle;
    }

    /**
     * Unlike the device name property, this reads the wrapped Device, and a null device raises an
     * Error instead of returning a default.
     */
    public String getDeviceName() {
        if (mDevice != null) {
            return mDevice.getName();
        } else {
            throw new Error("Device not exist in SocketCamDevice");
        }
    }
}
