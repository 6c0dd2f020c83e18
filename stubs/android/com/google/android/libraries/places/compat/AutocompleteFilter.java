/* Stand-in for Google Places compat (not served): which places suggestions may name. */
package com.google.android.libraries.places.compat;

public final class AutocompleteFilter {
    public static final int TYPE_FILTER_ADDRESS = 2;

    /**
     * The GeoDataClient stub reads neither field; the real client narrows suggestions by them.
     */
    final int typeFilter;
    final String country;

    private AutocompleteFilter(int typeFilter, String country) {
        this.typeFilter = typeFilter;
        this.country = country;
    }

    public static final class Builder {
        private int typeFilter;
        private String country;

        public Builder setTypeFilter(int typeFilter) {
            this.typeFilter = typeFilter;
            return this;
        }

        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter(typeFilter, country);
        }
    }
}
