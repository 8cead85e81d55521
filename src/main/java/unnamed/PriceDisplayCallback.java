/*
 * Callback for a price lookup that closes open dialogs and then either toasts a failure message on
 * a null result or shows a dialog with the vehicle type, distance, base price and the price
 * adjusted by the session's percent factor.
 */
package unnamed;

class PriceDisplayCallback implements ApiResponseCallback {
  final PriceEstimateItemClickListener host;
  final VehicleInfo vehicleType;

  PriceDisplayCallback(final PriceEstimateItemClickListener host,
                       final VehicleInfo vehi) {
    this.host = host;
    this.vehicleType = vehi;
  }

  @Override
  public <T> void onResult(int status, T message) {
    host.owner.activity.dismissAllDialogs();
    if (message == null) {
      Toaster.show(host.owner.activity, "Không lấy được bảng giá");
      return;
    }
    // A non-null message must be a ShortestRouteTask.Result, or the cast throws.
    ShortestRouteTask.Result result = (ShortestRouteTask.Result) message;
    SimpleDialog.Builder builder = new SimpleDialog.Builder();
    // The adjusted price adds percentFactor percent of the base: price 50000 with factor 10 shows
    // 50000 + 5000 = 55000.
    builder.setContent(MiscUtil.newBuilder("Loại xe: ")
        .append(vehicleType.getSeatLabel())
        .append("\nID loại xe: ")
        .append(vehicleType.vehicleType)
        .append("\nKhoảng cách: ")
        .append(result.distance)
        .append("\nGiá tiền: ")
        .append(result.price)
        .append("\nGiá tiền x")
        .append(host.session.percentFactor)
        .append("% = ")
        .append(result.price + result.price * host.session.percentFactor / 100)
        .toString()).show(host.owner.activity);
  }
}
