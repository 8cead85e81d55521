package unnamed;

/**
 * 应用标识符(3103)解析器类
 */
final class WeightAiEncoder extends AbstractNumericParser {

    /**
     * 构造函数
     * @param bits 要解析的 BitArrayRow
     */
    WeightAiEncoder(BitArrayRow bits) {
        super(bits);
    }

    /**
     * 将AI代码(3103)附加到StringBuilder
     * @param buf StringBuilder
     * @param value 未使用
     */
    @Override
    protected void appendWeightCode(StringBuilder buf, int value) {
        buf.append("(3103)");
    }

    /**
     * 原样返回值，不做转换
     * @param value 要转换的值
     * @return 原值
     */
    @Override
    protected int adjustWeight(int value) {
        // Identity mapping, so a value of 1250 is used as 1250.
        return value;
    }
}
