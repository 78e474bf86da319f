package me.dm7.barcodescanner.zbar;

/**
 * Stand-in for {@code BarcodeFormat} of barcodescanner's zbar module (its native ZBar decoder is
 * not served by any registry here): a kind of barcode a {@link ZBarScannerView} looks for.
 */
public final class BarcodeFormat {
    public static final BarcodeFormat QRCODE = new BarcodeFormat("QRCODE");

    private final String mName;

    private BarcodeFormat(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
