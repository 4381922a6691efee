package com.ellarex.ellarex2;

/**
 * The target must be a ConnectFragment$3; the cast is checked only when run() executes.
 */
final class ConnectFragment3Run0 implements Runnable {
    private final Object target;

    private final void invoke() {
        ((ConnectFragment$3) this.target)._lambda$_com_ellarex_ellarex2_ConnectFragment$3_lambda$0();
    }

    public ConnectFragment3Run0(Object target) {
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
