/*
 * Factory that, on each get, takes a Context from the injected provider and derives a String from
 * it through StringSource.fromContext. The static provideString lets callers skip the factory and
 * rejects a null result through checkNotNull.
 */
package unnamed;

import android.content.Context;

import javax.inject.Provider;

public final class ContextStringProvider implements Factory<String> {
  private final Provider<Context> contextProvider;

  public ContextStringProvider(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public String get() {
    return provideString(contextProvider.get());
  }

  public static ContextStringProvider create(Provider<Context> contextProvider) {
    return new ContextStringProvider(contextProvider);
  }

  public static String provideString(Context context) {
    String value = StringSource.fromContext(context);
    Preconditions.checkNotNull(value, "Cannot return null from a non-@Nullable @Provides method");
    return value;
  }
}
