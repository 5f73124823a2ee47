/*
 * Supplies the string from StringSource through a single provider instance. get delegates to the
 * static provideString, which passes the value and a message to gq.c before returning it.
 */
package unnamed;

public final class StringProvider implements Provider2<String> {
  private static final class InstanceHolder {
    /**
     * Built once, on the first call to create, when the holder class is initialized.
     */
    private static final StringProvider instance = new StringProvider();
  }

  public static StringProvider create() {
    return InstanceHolder.instance;
  }

  public static String provideString() {
    String value = StringSource.getValue();
    gq.c(value, "Cannot return null from a non-@Nullable @Provides method");
    return value;
  }

  @Override
  public String get() {
    return provideString();
  }
}
