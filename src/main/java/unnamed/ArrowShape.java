/*
 * Draws a triangular point along a Material shape edge. getEdgePath builds a two-segment path that
 * peaks at x and rises above the edge line, and both the width and the lift come from the radius
 * given to the constructor.
 */
package unnamed;

import com.google.android.material.shape.EdgeTreatment;
import com.google.android.material.shape.ShapePath;

public final class ArrowShape extends EdgeTreatment {

  private final float radius;

  public ArrowShape(float radius) {
    this.radius = radius - 0.001f;
  }

  // EdgeTreatment's forceIntersection is package-private, so this cannot override it.
  boolean isClosed() {
    return true;
  }

  @Override
  public void getEdgePath(float center, float x, float y, ShapePath path) {
    // With radius r, base = r·√2/2, and height = √(r² − base²) gives the same value. For r = 10
    // both are about 7.07, the apex sits at y ≈ −4.14 and the ends at y ≈ 2.93.
    float triangleBase = (float) (radius * Math.sqrt(2) / 2);
    float triangleHeight = (float) (Math.sqrt(Math.pow(radius, 2) - Math.pow(triangleBase, 2)));
    path.reset(x - triangleBase, (float) -(radius * Math.sqrt(2) - radius) + triangleHeight);
    path.lineTo(x, (float) -(radius * Math.sqrt(2) - radius));
    path.lineTo(x + triangleBase, (float) -(radius * Math.sqrt(2) - radius) + triangleHeight);

  }
}
