package com.ellarex.ellarex2;

/**
 * The flag is fixed at construction; forwarding the other value needs a new instance.
 */
final class DeviceSetupRunBoolean3 implements Runnable {
    private final boolean flag;
    private final Object target;

    private final void invoke() {
        ((DeviceSetupDialogFragment) this.target).updateProgressBar(this.flag);
    }

    public DeviceSetupRunBoolean3(boolean z, Object target) {
        this.flag = z;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
