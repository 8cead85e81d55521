/*
 * Ways to find the point that lies a given fraction of the way from a to b, used to move markers.
 * The linear variant blends latitude and longitude directly. The wrapping variant does the same
 * but crosses the 180th meridian when that route is shorter. The spherical variant follows the
 * great circle between the two points. In each case fraction 0 yields a and fraction 1 yields b.
 */
package com.peltafen.base.map;

import com.google.android.gms.maps.model.LatLng;

public interface LatLngInterpolator {
    LatLng interpolate(float fraction, LatLng a, LatLng b);

    class LinearLatLngInterpolator implements LatLngInterpolator {
        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            // This is a plain per-axis blend. Between longitudes 170 and -170 it passes through 0,
            // the long way round.
            double lat = (b.latitude - a.latitude) * fraction + a.latitude;
            double lng = (b.longitude - a.longitude) * fraction + a.longitude;
            return new LatLng(lat, lng);
        }
    }

    class WrapLongitudeLatLngInterpolator implements LatLngInterpolator {

        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            double lat = a.latitude + (b.latitude - a.latitude) * fraction;
            double lngDelta = b.longitude - a.longitude;
            // Take the shortest path across the 180th meridian.
            if (Math.abs(lngDelta) > 180) {
                // For example, a at 170 and b at -170 give a delta of -340, which becomes 20. At
                // fraction 0.5 the longitude is 180, which LatLng normalizes to -180.
                lngDelta -= Math.signum(lngDelta) * 360;
            }
            double lng = lngDelta * fraction + a.longitude;
            return new LatLng(lat, lng);
        }
    }

    class SphericalLatLngInterpolator implements LatLngInterpolator {
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            double lat1 = Math.toRadians(a.latitude);
            double lng1 = Math.toRadians(a.longitude);
            double lat2 = Math.toRadians(b.latitude);
            double lng2 = Math.toRadians(b.longitude);
            double cosLat1 = Math.cos(lat1);
            double cosLat2 = Math.cos(lat2);

            // The central angle between the two points, in radians, ranging from 0 to pi.
            double angle = this.angularDistance(lat1, lng1, lat2, lng2);
            double sinAngle = Math.sin(angle);

            // This implies that the direction is identical
            if (sinAngle < 1E-6) {
                return a;
            }

            // These are the slerp weights: 1 and 0 at fraction 0, and 0 and 1 at fraction 1. For
            // example, an angle of 90 degrees at fraction 0.5 gives about 0.707 for each weight.
            double fromToFactor = Math.sin((1 - fraction) * angle) / sinAngle;
            double toFactor = Math.sin(fraction * angle) / sinAngle;

            // Compute x, y and z coordinates
            double x = fromToFactor * cosLat1 * Math.cos(lng1) + toFactor * cosLat2 * Math.cos(lng2);
            double y = fromToFactor * cosLat1 * Math.sin(lng1) + toFactor * cosLat2 * Math.sin(lng2);
            double z = fromToFactor * Math.sin(lat1) + toFactor * Math.sin(lat2);

            // Converting x, y and z coordinates to latitude and longitude
            double lat = Math.atan2(z, Math.sqrt(x * x + y * y));
            // atan2 keeps the longitude within -pi to pi, so after conversion it stays within -180
            // to 180 degrees.
            double lng = Math.atan2(y, x);
            return new LatLng(Math.toDegrees(lat), Math.toDegrees(lng));
        }

        /**
         * Uses the haversine formula on radian inputs. dLat and dLng are already halved, and the
         * result is the angle 2·asin(sqrt(...)).
         */
        private double angularDistance(double lat1, double lng1, double lat2, double lng2) {
            double dLat = (lat1 - lat2) / 2;
            double dLng = (lng1 - lng2) / 2;
            return 2 * Math.asin(
                    Math.sqrt(Math.pow(Math.sin(dLat), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng), 2)));
        }
    }

}
