package app.qrcode.level;

/**
 * Error correction levels of a QR code.
 */
public enum ErrorCorrectionLevel {

    /**
     * Each level stores its two-bit format code, so declaration order differs from code order;
     * FOR_BITS maps codes back.
     */
    L(0x01),
    M(0x00),
    Q(0x03),
    H(0x02);

    // 级别的编码值
    private final int bits;
    /**
     *  按编码值索引的纠错级别
     */
    private static final ErrorCorrectionLevel[] FOR_BITS = {M, L, H, Q };

    ErrorCorrectionLevel(int bits) {
        this.bits = bits;
    }

    public int getBits() {
        return bits;
    }
}
