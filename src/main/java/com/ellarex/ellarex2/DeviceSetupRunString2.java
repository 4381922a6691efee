package com.ellarex.ellarex2;

/**
 * The string is captured once at construction; every run() passes that same reference, null
 * included.
 */
final class DeviceSetupRunString2 implements Runnable {
    private final Object target;
    private final Object text;

    private final void invoke() {
        ((DeviceSetupDialogFragment) this.target).sendCommandData((String) this.text);
    }

    public DeviceSetupRunString2(Object target, Object text) {
        this.target = target;
        this.text = text;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
