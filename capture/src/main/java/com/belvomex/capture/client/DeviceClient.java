/*
 * Wraps one capture device behind an RpcClient, tracking its open handle, owner GUID and gone flag
 * and turning changes in them into DeviceState notifications for a StateListener. open() stores
 * the handle the service returns and close() resets it to 0. Each property helper builds a
 * Property and goes through getProperty or setProperty, which send the current handle and do
 * nothing once the client is gone. Package code drives the lifecycle through setHandle,
 * updateOwnership and gone, and pushes incoming events through dispatch to listeners that
 * subscribe registered. ButtonListener turns raw button state into ButtonEvent objects.
 */
package com.belvomex.capture.client;

import com.belvomex.capture.CaptureError;
import com.belvomex.capture.Event;
import com.belvomex.capture.Property;
import com.belvomex.capture.client.callbacks.PropertyCallback;
import com.belvomex.capture.jrpc.RpcRequest;
import com.belvomex.capture.jrpc.RpcResponse;
import com.belvomex.capture.rpc.RpcClient;
import com.belvomex.capture.types.DataSource;
import com.belvomex.capture.types.DecodedData;
import com.belvomex.capture.types.Device;
import com.belvomex.capture.types.DeviceType;
import com.belvomex.capture.types.DiscoveredDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.annotation.Nullable;

import org.json.JSONObject;

public final class DeviceClient {

    private static final Logger log = Logger.getLogger(DeviceClient.class.getName());

    /**
     * Value of ownershipGuid that means no owner; getDeviceState compares against it and gone()
     * restores it.
     */
    private static final String OWNERSHIP_NULL_GUID = "00000000-0000-0000-0000-000000000000";

    /**
     * Shared placeholder that DeviceClientList lookups return when they find nothing; it is built
     * already gone, with no client or listener, so its property calls return at once and its
     * notifications are skipped.
     */
    public static final DeviceClient NONE = new DeviceClient(Device.NONE, null, null, true) ;

    /**
     * Set only by the discovery-time constructor, so it is null for clients built from a Device,
     * NONE included.
     */
    @Nullable
    private DiscoveredDevice discoveredDevice ;
    /**
     * Built from the DiscoveredDevice's identifier and name, with type 0, for a discovery-time
     * client.
     */
    private final Device device;
    private final RpcClient client;
    private final StateListener listener;
    /**
     * Maps an event id to the listeners that subscribe registered; dispatch reads it.
     */
    private final Map<Integer, List<EventListener>> eventListenerMap;
    /**
     * A value of 0 means not open; getDeviceState reports AVAILABLE for it, and property calls
     * send whatever value is current.
     */
    private volatile int handle = 0;
    private volatile String ownershipGuid = OWNERSHIP_NULL_GUID;
    /**
     * Only gone() and the constructor assign this, and gone() only sets it to true; once true,
     * setHandle, updateOwnership, getProperty and setProperty all return early.
     */
    private volatile boolean gone = false;
    /**
     * Discards the outcome; triggerFeedback and subscribe use it, so their callers get no result.
     */
    private final PropertyCallback ignoreResult = new PropertyCallback() {
        @Override
        public void onComplete(@Nullable CaptureError error, @Nullable Property property) {
        }
    };

    /**
     * Discovery-time client: it sends no state notification. The discovered device is stored
     * after the delegated constructor returns.
     */
    public DeviceClient(DiscoveredDevice device, RpcClient client, StateListener listener) {
        this(new Device(0, device.getUniqueIdentifier(), device.getName()), client, listener, false);
        // Assigned after this(...) because Java requires the delegating constructor call to come
        // first.
        this.discoveredDevice = device ;
    }

    /**
     * Reports the initial state right away, which is AVAILABLE because the handle starts at 0 and
     * gone is false.
     */
    public DeviceClient(Device device, RpcClient client, StateListener listener) {
        this(device, client, listener, false);
        notifyConnectionStateChanged();
    }

    /**
     * Sends no notification; only the public Device constructor adds one.
     */
    private DeviceClient(Device device, RpcClient client, StateListener listener, boolean gone) {
        this.gone = gone;
        this.device = device;
        this.client = client;
        this.listener = listener;
        this.eventListenerMap = new HashMap<>();
    }

    public void open() {
        // The handle arrives asynchronously, so property calls made before the response lands
        // still send handle 0.
        client.openDevice(getDeviceGuid(), new RpcRequest.Callback() {
            @Override
            public void onResponse(RpcResponse response) {
                JSONObject result = response.getResult();
                // A response without a result leaves the handle, and so the state, unchanged.
                if (result != null) {
                    setHandle(result.getInt("handle"));
                }
            }
        });
    }

    public void close() {
        // The handle is reset to 0 on any response, whatever the response holds.
        client.closeDevice(handle, new RpcRequest.Callback() {
            @Override
            public void onResponse(RpcResponse response) {
                setHandle(0);
            }
        });
    }

    public void getBatteryLevel(PropertyCallback callback) {
        getProperty(Property.create(65803), callback);
    }

    /**
     * Retrieves the current state of the {@link DeviceClient}
     *
     * @return the current state of the {@link DeviceClient}
     */
    private DeviceState getDeviceState() {
        // Checks run in priority order: gone, then a zero handle, then ownership. For example, an
        // open handle with the null owner GUID and a class type other than kDeviceManagerClass
        // gives OPEN, while the same device with a real owner GUID gives READY.
        int state;
        if (gone) {
            state = DeviceState.GONE;
        } else if (handle == 0) {
            state = DeviceState.AVAILABLE;
        } else if (OWNERSHIP_NULL_GUID.equals(ownershipGuid)
                && DeviceType.retrieveClassType(device.getType()) != DeviceType.ClassType.kDeviceManagerClass) {
            // An open device without owner is only ready when its class type is 1.
            state = DeviceState.OPEN;
        } else {
            state = DeviceState.READY;
        }
        // Each call builds a new DeviceState, so listeners get a fresh object every time.
        return new DeviceState(state);
    }

    /**
     * Returns the deviceGuid
     *
     * @return the guid of this device
     */
    public String getDeviceGuid() {
        return device.guid;
    }

    /**
     * Returns the device type
     *
     * @return the device type
     */
    public int getDeviceType() {
        return device.getType();
    }

    /**
     * Returns the device name
     *
     * @return the device name
     */
    public String getDeviceName() {
        return device.getName();
    }

    @Nullable
    public DiscoveredDevice getDiscoveredDevice() {
        return discoveredDevice;
    }

    public void getDataSourceStatus(int dataSourceId, PropertyCallback callback) {
        // The status query carries only the data source id; setDataSourceStatus sends the same
        // property id with a status added.
        DataSource dataSource = DataSource.create(dataSourceId);
        Property property = Property.create(7798788, dataSource);
        getProperty(property, callback);
    }

    public void disableDataSource(int dataSourceId, PropertyCallback callback) {
        setDataSourceStatus(dataSourceId, DataSource.STATUS_DISABLED, callback);
    }

    public void enableDataSource(int dataSourceId, PropertyCallback callback) {
        setDataSourceStatus(dataSourceId, DataSource.STATUS_ENABLED, callback);
    }

    private void setDataSourceStatus(int dataSourceId, int dataSourceStatus, PropertyCallback callback) {
        DataSource dataSource = DataSource.create(dataSourceId, dataSourceStatus);
        Property property = Property.create(7798788, dataSource);
        setProperty(property, callback);
    }

    public void getFirmwareVersion(PropertyCallback callback) {
        getProperty(Property.create(65536), callback);
    }

    public void getPowerState(PropertyCallback callback) {
        getProperty(Property.create(65813), callback);
    }

    public void trigger(PropertyCallback callback) {
        // The six trigger methods all set property 1179653 and differ only in the byte value,
        // which runs from 1 to 6 across them.
        setProperty(Property.create(1179653, (byte) 1), callback);
    }

    public void triggerContinuous(PropertyCallback callback) {
        setProperty(Property.create(1179653, (byte) 5), callback);
    }

    public void triggerContinuousUntilRead(PropertyCallback callback) {
        setProperty(Property.create(1179653, (byte) 6), callback);
    }

    public void triggerStop(PropertyCallback callback) {
        setProperty(Property.create(1179653, (byte) 2), callback);
    }

    public void triggerEnable(PropertyCallback callback) {
        setProperty(Property.create(1179653, (byte) 3), callback);
    }

    public void triggerDisable(PropertyCallback callback) {
        setProperty(Property.create(1179653, (byte) 4), callback);
    }

    public void setThemeSelection(byte deviceTheme, PropertyCallback callback) {
        byte function;
        // NFC scanners take function 2, all other devices function 4.
        if (DeviceType.isNfcScanner(getDeviceType())) {
            function = 2;
        } else {
            function = 4;
        }

        // The value is the function byte followed by deviceTheme three times, four bytes in all;
        // for example, theme 3 on a device that is not an NFC scanner gives {4, 3, 3, 3}.
        final byte[] value = new byte[]{
                function,
                deviceTheme,
                deviceTheme,
                deviceTheme};
        final Property property = Property.create(262430, value);
        setProperty(property, callback);
    }

    public void setOverlay(PropertyCallback callback) {
        final Property property = Property.create(590105, new Object());
        setProperty(property, callback);
    }

    public void acceptData() {
        // acceptData and rejectData differ only in the flags they pass, 21 and 42.
        triggerFeedback(21);
    }

    public void rejectData() {
        triggerFeedback(42);
    }

    public void triggerFeedback(int flags) {
        final Property property = Property.create(1245450, flags);
        // Because ignoreResult is used, the caller never learns whether the feedback was applied.
        setProperty(property, ignoreResult);
    }

    public void disableLocalAcknowledgment(PropertyCallback callback) {
        // Both sets share one MultiSetCallback, so callback runs once, after both responses
        // arrive, with the first error found or else the last response.
        MultiSetCallback unifiedCallback = new MultiSetCallback(2, callback);

        setProperty(Property.create(131340, (byte) 0), unifiedCallback);

        setProperty(Property.create(131337, (byte) 0), unifiedCallback);
    }

    public void enableLocalAcknowledgment(PropertyCallback callback) {
        MultiSetCallback unifiedCallback = new MultiSetCallback(2, callback);

        // Uses the same two property ids as disableLocalAcknowledgment, with the values 7 and 1
        // instead of 0 and 0.
        setProperty(Property.create(131340, (byte) 7), unifiedCallback);

        setProperty(Property.create(131337, (byte) 1), unifiedCallback);
    }

    public void sendSpecificCommand(byte[] command, PropertyCallback callback) {
        setProperty(Property.create(4456451, command), callback);
    }

    public void subscribe(EventListener eventListener) {
        // Each listener interface the object implements registers it under one event id and,
        // except for DataListener, ORs bits into the mask; an OmniListener subclass gets all four
        // registrations and a mask of 0x20|0x10|0x4|0x8|0x1|0x2 = 0x3F.
        int eventsMask = 0;
        if (eventListener instanceof BatteryLevelListener) {
            addListener(Event.BATTERY_LEVEL, eventListener);
            eventsMask |= 0x20;
        }
        if (eventListener instanceof DataListener) {
            addListener(Event.DECODED_DATA, eventListener);
        }
        if (eventListener instanceof PowerStateListener) {
            addListener(Event.POWER_STATE, eventListener);
            eventsMask |= 0x10;
        }
        // Both interfaces are required, and TriggerButtonListener is package-private, so outside
        // code qualifies only by implementing ButtonStateListener or extending ButtonListener.
        if (eventListener instanceof PowerButtonListener
                && eventListener instanceof TriggerButtonListener) {
            addListener(Event.BUTTONS, eventListener);
            eventsMask |= 0x4;
            eventsMask |= 0x8;
            eventsMask |= 0x1;
            eventsMask |= 0x2;
        }

        // A DataListener alone leaves the mask at 0, so no property is sent for it.
        if (eventsMask != 0) {
            setProperty(Property.create(
                    196883,
                    eventsMask), ignoreResult);
        }
    }

    /* package */ void gone() {
        // Owner and handle are reset before the flag flips; the one notification then reports
        // GONE, and later setHandle and updateOwnership calls return without notifying.
        ownershipGuid = OWNERSHIP_NULL_GUID;
        handle = 0;
        gone = true;
        notifyConnectionStateChanged();
    }

    /* package */ int getHandle() {
        return handle;
    }

    /* package */ void setHandle(int handle) {
        // Once gone, the handle stays 0, so a late open or close response cannot bring the client
        // back.
        if(gone){
            return;
        }
        // Every accepted call notifies, even when the value is unchanged.
        this.handle = handle;
        notifyConnectionStateChanged();
    }

    /* package */ void updateOwnership(String guid) {
        if(gone){
            return;
        }
        ownershipGuid = guid;
        notifyConnectionStateChanged();
    }

    /* package */ void updateDeviceDiscovered(){
        listener.onDeviceDiscovered(this);
    }

    private void notifyConnectionStateChanged() {
        // NONE has no listener, and this check keeps its notifications silent.
        if (listener != null) {
            listener.onDeviceStateChange(this, getDeviceState());
        }
    }

    /* package */ void dispatch(Event event) {
        log.fine("dispatch() called with: event = [" + event + "]");
        // An event id with no registrations does nothing.
        List<EventListener> listeners = eventListenerMap.get(event.id);

        if (listeners != null) {
            for (EventListener listener : listeners) {

                try {
                    // Event ids outside the four cases match no branch, so no listener is called.
                    switch (event.id) {
                        case Event.DECODED_DATA:
                            ((DataListener) listener).onData(event.getDecodedData());
                            break;
                        case Event.BATTERY_LEVEL:
                            ((BatteryLevelListener) listener).onBatteryLevelChanged(event.getInt());
                            break;
                        case Event.POWER_STATE:
                            ((PowerStateListener) listener).onPowerStateChanged(event.getInt());
                            break;
                        case Event.BUTTONS:
                            ((ButtonStateListener) listener).onButton(event.getByte());
                            break;
                    }
                } catch (ClassCastException ignore) {
                    // Note: If the user registers an observer that does not implement
                    // the correct interface for a given eventId this cast will be bad.
                    // If so, we'll just continue iterating through the list.
                }
            }
        }
    }

    private void addListener(int event, EventListener listener) {
        // Lists are created lazily with room for two. Listeners are appended without a duplicate
        // check, so subscribing the same object twice makes dispatch call it twice.
        List<EventListener> listeners = eventListenerMap.get(event);
        if (listeners == null) {
            listeners = new ArrayList<>(2);
            eventListenerMap.put(event, listeners);
        }
        listeners.add(listener);
    }

    public void getProperty(Property property, PropertyCallback callback) {
        if(gone){
            return ;
        }
        // The adapter turns the raw RPC response into a Property or a CaptureError; when the
        // client is gone the request is dropped and the callback never runs.
        client.getDeviceProperty(handle, property, new PropertyCallbackAdapter(callback));
    }

    public void setProperty(Property property, PropertyCallback callback) {
        // Follows the same gone rule as getProperty: nothing is sent and the callback never runs.
        if(gone){
            return ;
        }
        client.setDeviceProperty(handle, property, new PropertyCallbackAdapter(callback));
    }

    /**
     * Receives state changes from notifyConnectionStateChanged and discovery reports from
     * updateDeviceDiscovered.
     */
    public interface StateListener {
        void onDeviceStateChange(DeviceClient device, DeviceState state);
        void onDeviceDiscovered(DeviceClient device);
    }

    /* package */ interface EventListener {
    }

    public interface BatteryLevelListener extends EventListener {
        void onBatteryLevelChanged(int batteryLevel);
    }

    public interface DataListener extends EventListener {
        void onData(DecodedData decodedData);
    }

    public interface PowerStateListener extends EventListener {
        void onPowerStateChanged(int powerState);
    }

    public interface PowerButtonListener extends EventListener {
    }

    /* package */ interface TriggerButtonListener extends EventListener {
    }

    /**
     * Extending both marker interfaces is what lets subscribe register it for button events.
     */
    public interface ButtonStateListener extends PowerButtonListener, TriggerButtonListener {
        void onButton(int buttonState);
    }

    public static abstract class OmniListener extends ButtonListener
            implements BatteryLevelListener, DataListener, PowerStateListener {
    }

    public static abstract class ButtonListener implements ButtonStateListener {
        /**
         * Starts at 0, so the first call compares against a state with no buttons pressed.
         */
        private int lastButtonState;

        @Override
        public void onButton(int buttonState) {
            // The change is the arithmetic difference from the last state; its sign gives the
            // direction and its low bits pick the button. For example, 0 to 1 gives a diff of 1,
            // TRIGGER DOWN; 1 back to 0 gives -1, whose low three bits are 7, TRIGGER UP; 0 to 8
            // gives 8, POWER DOWN.
            int buttonDiff = buttonState - lastButtonState;
            int direction = buttonDiff > 0 ? ButtonEvent.DOWN : ButtonEvent.UP;
            // Trigger bits are tested first, so a diff of 9, which touches both, reports only
            // TRIGGER.
            if ((buttonDiff & 0x7) != 0) {
                // Scan trigger button.
                onButtonEvent(new ButtonEvent(ButtonEvent.TRIGGER, direction));
            } else if ((buttonDiff & 0x8) != 0) {
                // Power button.
                onButtonEvent(new ButtonEvent(ButtonEvent.POWER, direction));
            }
            // Stored even when no event fires, as for a diff of 0 or of 16.
            lastButtonState = buttonState;
        }

        protected abstract void onButtonEvent(ButtonEvent buttonEvent);
    }

    public static final class ButtonEvent {
        /**
         * UP and TRIGGER share 1, and DOWN and POWER share 2, so button and direction are told
         * apart only by the field that holds them.
         */
        public static final int UP = 0x1;
        public static final int DOWN = 0x2;
        public static final int TRIGGER = 0x1;
        public static final int POWER = 0x2;

        /* Package */ ButtonEvent(int button, int direction) {
            this.button = button;
            this.direction = direction;
        }

        private final int button;
        private final int direction;

        @Override
        public String toString() {
            return "ButtonEvent{" +
                    "button=" + getButtonString() +
                    ", direction=" + getDirectionString() +
                    '}';
        }

        private String getButtonString() {
            if (button == TRIGGER) {
                return "TRIGGER";
            }

            if (button == POWER) {
                return "POWER";
            }

            // Reached only for a value other than 1 or 2, which ButtonListener never passes.
            return "UNKNOWN";
        }

        private String getDirectionString() {
            if (direction == UP) {
                return "UP";
            }

            if (direction == DOWN) {
                return "DOWN";
            }

            return "UNKNOWN";
        }
    }
}
