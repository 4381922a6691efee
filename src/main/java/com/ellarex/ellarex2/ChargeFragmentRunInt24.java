package com.ellarex.ellarex2;

/**
 * The int is stored by value when built; repeated run() calls always pass that same number.
 */
final class ChargeFragmentRunInt24 implements Runnable {
    private final int value;
    private final Object target;

    private final void invoke() {
        ((ChargeFragment) this.target).showEngineCoolingUI(this.value);
    }

    public ChargeFragmentRunInt24(int i, Object target) {
        this.value = i;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
