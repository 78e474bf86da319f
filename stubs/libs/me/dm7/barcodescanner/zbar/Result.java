package me.dm7.barcodescanner.zbar;

/**
 * Stand-in for {@code Result} of barcodescanner's zbar module (its native ZBar decoder is not
 * served by any registry here): the text of a scanned barcode and its format.
 */
public class Result {
    private String mContents;
    private BarcodeFormat mBarcodeFormat;

    public String getContents() {
        return mContents;
    }

    public void setContents(String contents) {
        mContents = contents;
    }

    public BarcodeFormat getBarcodeFormat() {
        return mBarcodeFormat;
    }

    public void setBarcodeFormat(BarcodeFormat format) {
        mBarcodeFormat = format;
    }
}
