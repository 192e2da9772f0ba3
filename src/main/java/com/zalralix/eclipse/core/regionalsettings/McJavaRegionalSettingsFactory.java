package com.zalralix.eclipse.core.regionalsettings;

import com.zalralix.api.MiRegionalSettings;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Regional settings of the platform taken from the JVM defaults (Locale, TimeZone).
 */
public final class McJavaRegionalSettingsFactory {

	private static final McJavaRegionalSettingsFactory INSTANCE = new McJavaRegionalSettingsFactory();

	private McJavaRegionalSettingsFactory() {
	}

	public static McJavaRegionalSettingsFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * @return the settings of the JVM's current default locale and time zone
	 */
	public MiRegionalSettings getPlatformRegionalSettings() {
		// The defaults are read on each call. A later change to the JVM defaults shows in settings
		// created after it, while settings already created keep their values.
		return new McJavaRegionalSettings(Locale.getDefault(), TimeZone.getDefault().getID());
	}

	/**
	 * Serializable regional settings: a locale and a time zone id.
	 */
	private static final class McJavaRegionalSettings implements MiRegionalSettings {

		private static final long serialVersionUID = 1L;

		private final Locale locale;
		private final String timeZoneId;

		McJavaRegionalSettings(final Locale locale, final String timeZoneId) {
			this.locale = locale;
			this.timeZoneId = timeZoneId;
		}

		@Override
		public String toString() {
			// For example "en_US UTC".
			return locale + " " + timeZoneId;
		}
	}
}
