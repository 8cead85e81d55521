/*
 * Static helpers for math on a spherical earth in radians: haversine and its inverse, converting
 * latitude to and from Mercator, wrapping into a range and clamping. EARTH_RADIUS is the sphere
 * radius in metres.
 */
package unnamed;

class GeoMath {
  static final double EARTH_RADIUS = 6371009.0;

  /**
   * Undoes haversin: haversin(π/2) = 0.5, and 2·asin(√0.5) = π/2.
   */
  static double inverseHaversine(double a) {
    return Math.asin(Math.sqrt(a)) * 2.0;
  }

  static double haversin(double a) {
    double b = Math.sin(a * 0.5);
    return b * b;
  }

  // Wraps a into [b, c) unless it already lies there
  static double wrapInRange(double a, double b, double c) {
    // Example: a = 190, b = −180, c = 180 gives modPositive(370, 360) = 10, and 10 − 180 = −170.
    return !(a >= b) || !(a < c) ? modPositive(a - b, c - b) + b : a;
  }

  static double mercatorToLat(double a) {
    return Math.atan(Math.exp(a)) * 2.0 - 1.5707963267948966D;
  }

  /**
   * The inverse of mercatorToLat; at the equator, ln(tan(π/4)) = 0 and 2·atan(e⁰) − π/2 = 0.
   */
  static double latToMercator(double a) {
    return Math.log(Math.tan(a * 0.5 + 0.7853981633974483D));
  }

  static double chordFromHaversine(double a) {
    return Math.sqrt((1.0 - a) * a) * 2.0;
  }

  static double haversineDifference(double a, double b) {
    double c = Math.sqrt((1.0 - a) * a);
    double d = Math.sqrt((1.0 - b) * b);
    return (c + d - (d * a + c * b) * 2.0) * 2.0;
  }

  static double smallAngleTerm(double a) {
    a *= a;
    return a / (Math.sqrt(1.0 - a) + 1.0) * 0.5;
  }

  static double greatCircleHav(double a, double b, double c) {
    a = haversin(a - b) + haversin(c) * Math.cos(a) * Math.cos(b);
    return a;
  }

  static double modPositive(double a, double b) {
    return (a % b + b) % b;
  }

  static double clamp(double a, double b, double c) {
    if (a < b) {
      a = b;
    }else if (a > c) {
      a = c;
    }
    return a;
  }
}
