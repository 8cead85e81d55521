/*
 * One wallet history entry whose fields are tagged with FieldIndex positions 0 to 8; getStatus and
 * getType turn the numeric codes into enums through AppUtils.enumAt.
 */
package com.peltafen.sdriver.wallet;

import unnamed.R;

import unnamed.AppUtils;
import unnamed.FieldIndex;

public class WalletTransaction {
  @FieldIndex(index = 0) public int orderId;
  @FieldIndex(index = 1) public int typeCode;
  @FieldIndex(index = 2) public String title;
  @FieldIndex(index = 3) public long timestamp;
  @FieldIndex(index = 4) public double amount;
  @FieldIndex(index = 5) public int statusCode;
  @FieldIndex(index = 6) public String statusText;
  @FieldIndex(index = 7) public String note;
  @FieldIndex(index = 8) public double balance;


  public TransactionStatus getStatus() {
    return (TransactionStatus) AppUtils.enumAt(TransactionStatus.class, statusCode);
  }

  public TransactionType getType() {
    return (TransactionType) AppUtils.enumAt(TransactionType.class, typeCode);
  }

  /**
   * Each type carries the background drawable shown behind a row's title and a label string; MINUS
   * also makes the adapter put a minus sign before the amount.
   */
  public enum TransactionType {
    NONE(R.drawable.gray_main, R.string.wallet_type_unknow),
    ADD(R.drawable.green_main, R.string.wallet_type_plus),
    MINUS(R.drawable.red_main, R.string.wallet_type_minus);
    public int colorRes;
    public int labelRes;

    TransactionType(int code, int lbl) {
      colorRes = code;
      labelRes = lbl;
    }
  }

  /**
   * The adapter treats CONFIRM specially and shows statusText for any other value.
   */
  public enum TransactionStatus {
    UNCONFIRMED,
    CONFIRM,
    CANCEL_TRANSACTION
  }
}
