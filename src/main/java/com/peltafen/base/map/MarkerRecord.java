/*
 * Holds a marker's action codes, location and note, and converts them to and from a
 * semicolon-separated string of the form code;subCode;longitude;latitude, optionally followed by
 * ;note. parse returns null for null or empty input, for fewer than four fields, or when any
 * number fails to parse. toString writes the same order, stopping after subCode when location is
 * null and after latitude when note is null, so a record without a location does not parse back.
 */
package com.peltafen.base.map;

import com.google.android.gms.maps.model.LatLng;

public class MarkerRecord {
    
    /** the key identify action marker */
    public int code = -1;

    /** the sub key identify for action marker */
    public int subCode = -1;

    /**
     * sortOrder is neither read by parse nor written by toString.
     */
    public int sortOrder;
    
    /** the string describe action marker */
    public String note = null;
    
    /** the location of the marker */
    public LatLng location = null;
    
    public MarkerRecord() { }
    
    public static MarkerRecord parse(String source) {
        if ((source != null) && (!"".equalsIgnoreCase(source))) {
            MarkerRecord markerRecord = new MarkerRecord();
            // split drops trailing empty strings, so "1;2;3;4;" gives four fields and a null note.
            // A note that contains ';' is cut at its first semicolon.
            String[] array = source.split(DELIMITER);
            
            try{
                markerRecord.code = Integer.parseInt(array[0]);
            }catch(NumberFormatException e){
                markerRecord.code = -1;
                return null;
            }
            
            try{
                if(array.length > 1)
                    markerRecord.subCode = Integer.parseInt(array[1]);
                else
                    return null;
            }catch(NumberFormatException e){
                markerRecord.subCode = -1;
                return null;
            }
            
            
            try{
                // Fewer than four fields means there are no coordinates, and the whole record is
                // rejected.
                if(array.length > 3){
                    // Longitude comes before latitude. For example, "3;1;10.5;20.25;Home" gives
                    // code 3, subCode 1, latitude 20.25, longitude 10.5 and note Home.
                    double lng = Double.parseDouble(array[2]);
                    double lat = Double.parseDouble(array[3]);
                    markerRecord.location = new LatLng(lat, lng);
                }else{
                    return null;
                }
            }catch(NumberFormatException e) {
                markerRecord.location = null;
                return null;
            }
            
            if(array.length > 4)
                markerRecord.note = array[4];
            else
                markerRecord.note = null;
            return markerRecord;
        } else {
            return null;
        }
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(code);
        sb.append(DELIMITER);
        sb.append(subCode);
        
        // Without a location, the note is left out of the string as well.
        if(this.location == null){
            return sb.toString();
        }
        
        sb.append(DELIMITER);
        sb.append(this.location.longitude);
        sb.append(DELIMITER);
        sb.append(this.location.latitude);
        
        if(this.note == null){
            return sb.toString();
        }
        
        sb.append(DELIMITER);
        sb.append(this.note);
        return sb.toString();
    }
    
    public MarkerRecord(int code, int subCode, LatLng loc, String note){
        this.code = code;
        this.subCode = subCode;
        this.location = loc;
        this.note = note;
    }
    
    /**
     * Input that fails to parse leaves this object at the field defaults instead of throwing.
     */
    public MarkerRecord(String source) {
        MarkerRecord parsed = parse(source);
        if (parsed != null) {
            this.code = parsed.code;
            this.subCode = parsed.subCode;
            this.location = parsed.location;
            this.note = parsed.note;
        }
    }
    
    /**
     * A plain ";" also works as the regular expression that split expects.
     */
    public static final String DELIMITER = ";";
    public static final String BLOCK_SEPARATOR = "#@#";
}
