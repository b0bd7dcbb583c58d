/*
 * Bundles a set of pre-ad display settings into an immutable value object with field-by-field
 * equality, a matching hash and a readable toString. The four String fields and the list must be
 * non-null on the receiver, because hashCode and equals call methods on them directly and would
 * throw NullPointerException otherwise.
 */
package com.priratra.chengziqipao;

import java.util.List;

public final class PreAdConfig {
   public final int statusType;
   public final int numberOfAds;
   public final String imageOfAds;
   public final String openScreenImage;
   public final String titleOfAds;
   public final int buttonCooldown;
   public final int combineInterstitial;
   public final String buttonText;
   /**
    * Raw List kept exactly as passed in, not copied, so changes made through the caller's
    * reference show up in equals, hashCode and toString.
    */
   public final List popupWords;

   public PreAdConfig(int statusType, int numberOfAds, String imageOfAds, String openScreenImage, String titleOfAds, int buttonCooldown, int combineInterstitial, String buttonText, List popupWords) {
      super();
      this.statusType = statusType;
      this.numberOfAds = numberOfAds;
      this.imageOfAds = imageOfAds;
      this.openScreenImage = openScreenImage;
      this.titleOfAds = titleOfAds;
      this.buttonCooldown = buttonCooldown;
      this.combineInterstitial = combineInterstitial;
      this.buttonText = buttonText;
      this.popupWords = popupWords;
   }

   @Override
   public final String toString() {
      return "PreAdConfig(statusType=" + this.statusType + ", numberOfAds=" + this.numberOfAds + ", imageOfAds=" + this.imageOfAds + ", openScreenImage=" + this.openScreenImage + ", titleOfAds=" + this.titleOfAds + ", buttonCooldown=" + this.buttonCooldown + ", combineInterstitial=" + this.combineInterstitial + ", buttonText=" + this.buttonText + ", popupWords=" + this.popupWords + ")";
   }

   @Override
   public final int hashCode() {
      // Standard multiply-by-31 fold in declaration order; Integer.hashCode(x) is x itself, so
      // statusType 1 and numberOfAds 2 give 1 * 31 + 2 = 33 before the strings are folded in, and
      // overflow simply wraps.
      int result = Integer.hashCode(this.statusType);
      result = result * 31 + Integer.hashCode(this.numberOfAds);
      result = result * 31 + this.imageOfAds.hashCode();
      result = result * 31 + this.openScreenImage.hashCode();
      result = result * 31 + this.titleOfAds.hashCode();
      result = result * 31 + Integer.hashCode(this.buttonCooldown);
      result = result * 31 + Integer.hashCode(this.combineInterstitial);
      result = result * 31 + this.buttonText.hashCode();
      return result * 31 + this.popupWords.hashCode();
   }

   @Override
   public final boolean equals(Object other) {
      // Identity returns true at once; a null or foreign-typed argument fails the instanceof test
      // and returns false.
      if (this != other) {
         if (other instanceof PreAdConfig) {
            PreAdConfig config = (PreAdConfig)other;
            // Fields are compared in the same order and set that hashCode uses, so equal objects
            // always hash alike; the first mismatch returns false.
            if (this.statusType != config.statusType) {
               return false;
            }

            if (this.numberOfAds != config.numberOfAds) {
               return false;
            }

            if (!this.imageOfAds.equals(config.imageOfAds)) {
               return false;
            }

            if (!this.openScreenImage.equals(config.openScreenImage)) {
               return false;
            }

            if (!this.titleOfAds.equals(config.titleOfAds)) {
               return false;
            }

            if (this.buttonCooldown != config.buttonCooldown) {
               return false;
            }

            if (this.combineInterstitial != config.combineInterstitial) {
               return false;
            }

            if (!this.buttonText.equals(config.buttonText)) {
               return false;
            }

            if (!this.popupWords.equals(config.popupWords)) {
               return false;
            }
         } else {
            return false;
         }
      }

      return true;
   }
}
