/*
 * An immutable AutoValue value naming where an event goes: a backend name, optional extras bytes
 * and a priority. builder() starts with DEFAULT priority. withPriority copies the name and extras
 * into a new instance, and toString shows extras as Base64, or an empty string when absent.
 */
package unnamed;

import android.util.Base64;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class TransportContext {
    public static Builder builder() {
        AutoValue_TransportContext.Builder builder = new AutoValue_TransportContext.Builder();
        builder.setPriority(PriorityLevel.DEFAULT);
        return builder;
    }

    public abstract String getBackendName();

    public abstract byte[] getExtras();

    public abstract PriorityLevel getPriority();

    public boolean hasExtras() {
        // Absent extras are null; an empty array still counts as present.
        return getExtras() != null;
    }

    public TransportContext withPriority(PriorityLevel priority) {
        Builder builder = builder();
        builder.setBackendName(getBackendName());
        builder.setPriority(priority);
        builder.setExtras(getExtras());
        return builder.build();
    }

    @Override
    public final String toString() {
        // Flag 2 is Base64.NO_WRAP, so the encoded extras contain no line breaks.
        return String.format("TransportContext(%s, %s, %s)", new Object[]{getBackendName(), getPriority(), getExtras() == null ? "" : Base64.encodeToString(getExtras(), 2)});
    }

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract TransportContext build();

        public abstract Builder setBackendName(String backendName);

        public abstract Builder setExtras(byte[] extras);

        public abstract Builder setPriority(PriorityLevel priorityLevel);
    }
}
