package unnamed;

public final class ArrowShape extends Shape {

  private final float radius;

  public ArrowShape(float radius) {
    // The stored radius is 0.001 less than the argument.
    this.radius = radius - 0.001f;
  }

  @Override
  boolean isClosed() {
    return true;
  }

  @Override
  public void drawTriangle(float center, float x, float y, PathBuilder path) {
    // Example: radius 10 gives base ≈ 7.07 and height ≈ 7.07, with the tip at y ≈ -4.14.
    float triangleBase = (float) (radius * Math.sqrt(2) / 2);
    float triangleHeight = (float) (Math.sqrt(Math.pow(radius, 2) - Math.pow(triangleBase, 2)));
    path.moveTo(x - triangleBase, (float) -(radius * Math.sqrt(2) - radius) + triangleHeight);
    path.lineTo(x, (float) -(radius * Math.sqrt(2) - radius));
    path.lineTo(x + triangleBase, (float) -(radius * Math.sqrt(2) - radius) + triangleHeight);

  }
}
