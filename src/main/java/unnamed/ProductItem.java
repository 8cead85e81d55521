/*
 * Holds one product's attributes as a result of type PRODUCT, with every value fixed at
 * construction and read back through getters. Equality and hashing both use the same thirteen
 * fields and leave productId and colorName out. Two items that differ only in those two fields
 * therefore compare equal and share a hash code. The attributes map is kept by reference, so
 * changes made to it after construction show through getAttributes, equals and hashCode.
 */
package unnamed;

import java.util.Map;
import java.util.Objects;

/**
 * 表示商品的结构化数据类
 */
public final class ProductItem extends ParsedResult {

    /**
     * 千克单位常量
     */
    public static final String UNIT_KG = "KG";
    /**
     * 磅单位常量
     */
    public static final String UNIT_LB = "LB";

    // 各种商品属性字段定义
    private final String productId;
    private final String brandName;
    private final String modelName;
    private final String categoryName;
    private final String sizeName;
    private final String colorName;
    private final String materialName;
    private final String styleName;
    private final String packagingType;
    private final String supplierName;
    private final String warrantyPeriod;
    private final String barcode;
    private final String manufacturer;
    private final String countryOfOrigin;
    /**
     * The same map object the constructor received; it may be null, which equals and hashCode
     * handle like any other null field.
     */
    private final Map<String,String> attributes;

    /**
     * ProductItem构造函数
     * @param productId 产品ID
     * @param brandName 品牌名称
     * @param modelName 型号
     * @param categoryName 类别名称
     * @param sizeName 尺寸
     * @param colorName 颜色
     * @param materialName 材质
     * @param styleName 风格
     * @param packagingType 包装类型
     * @param supplierName 供应商名称
     * @param warrantyPeriod 保修期限
     * @param barcode 产品条码
     * @param manufacturer 制造商
     * @param countryOfOrigin 原产国
     * @param attributes 自定义属性
     */
    public ProductItem(String productId,String brandName,String modelName, String categoryName, String sizeName,
                       String colorName, String materialName, String styleName,
                       String packagingType, String supplierName, String warrantyPeriod,
                       String barcode, String manufacturer, String countryOfOrigin, Map<String,String> attributes){
        super(ParsedResultType.PRODUCT);
        this.productId = productId;
        this.brandName = brandName;
        this.modelName = modelName;
        this.categoryName = categoryName;
        this.sizeName = sizeName;
        this.colorName = colorName;
        this.materialName = materialName;
        this.styleName = styleName;
        this.packagingType = packagingType;
        this.supplierName = supplierName;

        this.warrantyPeriod = warrantyPeriod;
        this.barcode = barcode;
        this.manufacturer = manufacturer;
        this.countryOfOrigin = countryOfOrigin;
        // No argument is null-checked or copied.
        this.attributes = attributes;
    }


    /**
     * Returns the product ID as text; a null ID yields the four-character string "null" rather
     * than null.
     */
    @Override
    public String a() {
        return String.valueOf(productId);
    }

    /**
     * 获取材质名称
     * @return 材质名称
     */
    public String getBrandName(){
        return materialName;
    }
    /**
     * 获取风格名称
     * @return 风格名称
     */
    public String getStyleName(){
        return styleName;
    }
    /**
     * 获取类别名称
     * @return 类别名称
     */
    public String getCategoryName(){
        return categoryName;
    }

    @Override
    public boolean equals(Object o) {
        // A null argument fails instanceof and returns false, and because the class is final no
        // subclass can make the comparison one-sided.
        if (!(o instanceof ProductItem)) {
            return false;
        }
        ProductItem other = (ProductItem) o;
        // productId 和 colorName 不参与比较
        return Objects.equals(brandName, other.brandName)
                && Objects.equals(modelName, other.modelName)
                && Objects.equals(categoryName, other.categoryName)
                && Objects.equals(sizeName, other.sizeName)

                && Objects.equals(materialName, other.materialName)
                && Objects.equals(styleName, other.styleName)

                && Objects.equals(packagingType, other.packagingType)
                && Objects.equals(supplierName, other.supplierName)
                && Objects.equals(warrantyPeriod, other.warrantyPeriod)
                && Objects.equals(barcode, other.barcode)
                && Objects.equals(manufacturer, other.manufacturer)
                && Objects.equals(countryOfOrigin, other.countryOfOrigin)
                && Objects.equals(attributes, other.attributes);
    }

    /**
     * 获取颜色名称
     * @return 颜色名称
     */
    public String getColorName(){
        return colorName;
    }
    /**
     * 获取产品条码
     * @return 产品条码
     */
    public String getBarcode(){
        return barcode;
    }
    /**
     * 获取原产地信息
     * @return 原产地信息
     */
    public String getCountryOfOrigin(){
        return countryOfOrigin;
    }

    @Override
    public int hashCode() {
        // XOR over the same fields that equals compares, so equal items always hash alike, and a
        // null field contributes 0. XOR ignores field order, so brand "A" with model "B" and brand
        // "B" with model "A" hash the same while not being equal.
        return
                Objects.hashCode(brandName) ^ Objects.hashCode(modelName)
                ^ Objects.hashCode(categoryName) ^ Objects.hashCode(sizeName)
                ^ Objects.hashCode(materialName) ^ Objects.hashCode(styleName)
                ^ Objects.hashCode(packagingType) ^ Objects.hashCode(supplierName)
                ^ Objects.hashCode(warrantyPeriod) ^ Objects.hashCode(barcode)
                ^ Objects.hashCode(manufacturer) ^ Objects.hashCode(countryOfOrigin)
                ^ Objects.hashCode(attributes);
    }

    /**
     * 获取产品制造商
     * @return 制造商
     */
    public String getManufacturer(){
        return manufacturer;
    }
    /**
     * Returns the brandName field as passed to the constructor.
     */
    public String getBrandName2(){
        return brandName;
    }
    public String getSizeName(){
        return sizeName;
    }
    /**
     * Not part of equals or hashCode, so it may differ between equal items.
     */
    public String getProductId(){
        return productId;
    }
    public String getModelName(){
        return modelName;
    }
    /**
     * Returns the stored map itself, not a copy, so mutating it changes this item's equality and
     * hash.
     */
    public Map<String,String> getAttributes(){
        return attributes;
    }
    public String getPackagingType(){
        return packagingType;
    }
    public String getWarrantyPeriod(){
        return warrantyPeriod;
    }
    public String getSupplierName(){
        return supplierName;
    }
}
