/*
 * Account record whose token, password (empty by default) and role carry field indexes 0 to 2; its
 * label is the token.
 */
package unnamed;

import android.renderscript.Element;

public class UserAccount implements Labeled {
    @FieldIndex(index = 0)
    public String token;

    @FieldIndex(index = 1)
    public String password = "";

    @DataTypeAnnotation(length = Element.DataType.SIGNED_8)
    public enum UserRole {
        DRIVER, OPERATOR, SERVER, CUSTOMER
    }

    @FieldIndex(index = 2)
    public UserRole role;

    @Override
    public String getLabel() {
        return token;
    }
}
