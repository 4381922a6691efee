package com.ellarex.ellarex2;

/**
 * The text is fixed when built, so later changes to the caller's variable never reach run(); null
 * is forwarded as is.
 */
final class ChargeFragmentRunString19 implements Runnable {
    private final Object target;
    private final Object text;

    private final void invoke() {
        ((ChargeFragment) this.target).setModeUI((String) this.text);
    }

    public ChargeFragmentRunString19(Object target, Object text) {
        this.target = target;
        this.text = text;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
