/*
 * Immutable holder for the state code DeviceClient.getDeviceState picks; code outside this package
 * can read one but not create one.
 */
package com.belvomex.capture.client;

public final class DeviceState {
    public static final int GONE      = 0;
    public static final int AVAILABLE = 2;
    public static final int OPEN      = 4;
    public static final int READY     = 8;

    private final int state ;

    /*package*/ DeviceState( int state){
        this.state = state ;
    }

    public int intValue(){
        return state;
    }
}
