/*
 * Represents a text in a given color string, made directly or through Builder, which refuses a
 * null or empty color; equality and hashing cover both fields, and the text may be null.
 */
package app.model;

import android.text.TextUtils;

/**
 * Klasse (und Objekte) repräsentieren einen Text in einer bestimmten Farbe.
 */
public class ColoredText {
    public final String text;
    public final String color;

    public static Builder builder() {
        return new Builder();
    }

    public String getColor() {
        return this.color;
    }

    public String getText() {
        return this.text;
    }

    @Override
    public boolean equals( Object other ) {
        if ( other == this ) return true;
        if ( !( other instanceof ColoredText ) ) return false;
        // Hash sums can collide across distinct objects: text "ab" with color "cd" and text "cd"
        // with color "ab" pass the hash test and are only told apart by the field checks below.
        final ColoredText otherText = ( ColoredText ) other;
        // Fast: check hash fist!
        if ( this.hashCode() != otherText.hashCode() ) return false;

        // slow: check all field in case of same hash codes
        if ( (this.text == null && otherText.text != null)
                || ( (this.text != null) && (this.text.equals( otherText.text ) == false) )  ) {
            return false;
        }
        // Reached only when both texts are null or equal; the color comparison relies on a
        // non-null color, which build() ensures for objects made through Builder.
        return this.color.equals( otherText.color );
    }

    @Override
    public int hashCode() {
        // A null text adds nothing, so the hash is then just the color's hash.
        return (text != null ) ? this.text.hashCode() + color.hashCode() : this.color.hashCode() ;
    }

    public static class Builder {
        public String text;
        public String color;
        public ColoredText build() {
            // TextUtils.isEmpty treats both null and "" as empty, so either makes build() throw,
            // while a null text is accepted.
            if ( TextUtils.isEmpty(color) ) {
                throw new IllegalArgumentException( "Text model must have a color" );
            }
            return new ColoredText( text, color );
        }
        public Builder setColor(String color ) {
            this.color = color;
            return this;
        }
        public Builder setText(String text) {
            this.text = text;
            return this;
        }
    }

    public ColoredText( String text, String color ) {
        this.text = text;
        this.color = color;
    }

}
