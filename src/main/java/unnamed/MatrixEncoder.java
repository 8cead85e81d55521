/*
 * Decodes a symbol grid into a DecodeResult. The matrix is parsed for its version and codewords,
 * and the codewords are split into blocks. Each block is error-corrected in place by the one
 * decoder the instance holds. The data bytes of every block are then joined in block order and
 * passed to BitStreamParser.decode.
 */
package unnamed;

/**
 * 读取符号矩阵中的码字，对每个数据块做 Reed-Solomon 纠错，再解析纠错后的数据字节
 */
public final class MatrixEncoder {

    /**
     * Built once per encoder and reused for every block of every call.
     */
    private final ReedSolomonDecoder reedSolomonEncoder;

    public MatrixEncoder() {
        this.reedSolomonEncoder = new ReedSolomonDecoder(GaloisField.MATRIX_FIELD); // 初始化Reed-Solomon纠错器
    }

    /**
     * 将布尔矩阵转换为位矩阵后进行处理
     *
     * @param matrix 原始的布尔矩阵
     * @return 解析结果
     */
    public DecodeResult encodeMatrix(final boolean[][] matrix) {
        // 首先将原始矩阵转换为BitMatrix格式
        BitMatrix bitMatrix = BitMatrix.parse(matrix);
        // 调用重载的方法进行实际处理
        return encodeBits(bitMatrix);
    }

    /**
     * 对位矩阵中的码字纠错并解析数据
     *
     * @param bitMatrix 输入的BitMatrix
     * @return 解析结果
     */
    public DecodeResult encodeBits(final BitMatrix bitMatrix) {
        // 创建BitMatrixParser来解析BitMatrix内容
        BitMatrixParser parser = new BitMatrixParser(bitMatrix);
        // 获取版本
        QrVersion version = parser.getVersion();
        // 读取码字并将其分割成数据块
        DataBlock[] dataBlocks = DataBlock.getDataBlocks(parser.readCodewords(), version);
        // 计算总共的数据码字数量
        int totalCodewords = 0;
        // Sizes the result exactly: blocks with 13 and 14 data codewords give a 27-byte array.
        for (DataBlock dataBlock : dataBlocks) {
            totalCodewords += dataBlock.getNumDataCodewords();
        }
        // 存放所有数据块的数据字节
        byte[] encodedResult = new byte[totalCodewords];
        // 获取数据块数量，用于后续处理
        int numDataBlocks = dataBlocks.length;
        // Carried across blocks, so each block's bytes start right after those of the blocks
        // before it.
        int resultOffset = 0;
        // 遍历所有数据块
        for (int i = 0; i < numDataBlocks; i++) {
            DataBlock dataBlock = dataBlocks[i];
            // 获取当前数据块的码字
            byte[] codewords = dataBlock.getCodewords();
            // 获取当前数据块中数据码字的数量
            int n = dataBlock.getNumDataCodewords();
            // 对当前数据块纠错
            applyErrorCorrection(codewords, n);
            // 将数据码字依次写入结果数组
            for (int j = 0; j < n; j++) {
                // Blocks are already de-interleaved, so their data bytes are appended in block order.
                encodedResult[resultOffset++] = codewords[j];
            }
        }

        // 解析数据字节
        return BitStreamParser.decode(encodedResult);
    }

    /**
     * 对数据块做Reed-Solomon纠错，纠正后的数据码字写回原数组
     *
     * @param codewords 原始码字数组
     * @param numDataCodewords 数据码字的数量
     */
    private void applyErrorCorrection(byte[] codewords, int numDataCodewords) {
        // 创建一个与原始码字数组相同大小的整型数组
        int[] toEncode = new int[codewords.length];
        // 将字节数组转换为整型数组
        for (int i = 0; i < codewords.length; i++) {
            // Masking keeps the value unsigned, so the byte -1 becomes 255 rather than staying -1.
            toEncode[i] = codewords[i] & 0xFF; // 将字节值转换为无符号整数
        }

        // The correction count is the parity length: 26 codewords with 16 data codewords leave 10.
        try {
            // 进行纠错，传入纠错码字的数量
            reedSolomonEncoder.decode(toEncode, codewords.length - numDataCodewords);
        } catch (ReedSolomonException e) {
            // A correction failure surfaces as the throwable from this factory call, thrown
            // through rethrow without a throws clause.
            throw rethrow(com.google.zxing.d.a());
        }

        // 将纠正后的数据码字写回原始码字数组
        for (int i = 0; i < numDataCodewords; i++) {
            // Only data codewords are copied back, and the cast turns 255 back into the byte -1.
            codewords[i] = (byte) toEncode[i]; // 将整型值转换回字节
        }
    }

    // 在不声明的情况下抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The compiler infers T as RuntimeException at the call site, and the erased cast leaves
        // the throwable unchanged, so checked exceptions propagate undeclared. The
        // RuntimeException return type only lets callers write throw rethrow(...); the method
        // never returns.
        throw (T) thrown;
    }
}
