/*
 * Vehicle types with numeric ids and per-type icon sets; fromId scans the values and falls back to
 * TAXI, so fromId(5) returns TAXI.
 */
package unnamed;

public enum VehicleType {
    TAXI(4, new BaseMarkerStyle()),
    CAR(7, new BlueCarMarker()),
    MOTO(8, new MotoIconSet()),
    TRAM(9, new MapIconResources());

	private int id;
	private IconSet strategy;
	
	
	private VehicleType(int id, IconSet strategy) {
		this.id = id;
		this.strategy = strategy;
	}
	
	public IconSet getStrategy() {
		return strategy;
	}
	
	public int getId() {
		return id;
	}
	
	/**
	 * The icon set is mutable state on a shared enum constant, seen by every user of that type.
	 */
	public void setStrategy(IconSet strategy) {
		this.strategy = strategy;
	}
	
	public static VehicleType fromId(int id) {
		VehicleType[] vehicleTypeArray = values();
		for(VehicleType vehicleType : vehicleTypeArray) {
			if(vehicleType.id == id) return vehicleType;
		}
		return TAXI;
	}

}
