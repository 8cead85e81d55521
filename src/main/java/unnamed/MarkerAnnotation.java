package unnamed;

/**
 * 标记注解，没有任何成员。
 */

public @interface MarkerAnnotation {
}
