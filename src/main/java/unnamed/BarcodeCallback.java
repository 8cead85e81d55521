package unnamed;

/**
 * Callback for barcode results.
 */
public interface BarcodeCallback {
    /**
     * Handle a barcode scan result.
     *
     * @param result The barcode scan result.
     */
    void barcodeResult(com.journeyapps.barcodescanner.C result);
}
