package com.bratarel.loginlib.rx;

/**
 * The button a dialog's Observable emits. CommonDialog emits the shared Ok and Cancel
 * instances; other dialogs build their own and set state.
 */
public class RxDialogButton {

	public enum ButtonState {
		OK, CANCEL
	}

	public static final RxDialogButton Ok = newInstance(ButtonState.OK);
	public static final RxDialogButton Cancel = newInstance(ButtonState.CANCEL);

	public ButtonState state;

	private static RxDialogButton newInstance(ButtonState state) {
		RxDialogButton button = new RxDialogButton();
		button.state = state;
		return button;
	}
}
