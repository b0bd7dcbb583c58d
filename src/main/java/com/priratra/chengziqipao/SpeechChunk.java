/*
 * Value holder for a piece of text with an int offset, compared, hashed and printed by both
 * fields.
 */
package com.priratra.chengziqipao;

public final class SpeechChunk {
   public final String text;
   public final int charOffset;

   public SpeechChunk(String text, int charOffset) {
      this.text = text;
      this.charOffset = charOffset;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof SpeechChunk)) {
         return false;
      } else {
         SpeechChunk chunk = (SpeechChunk)other;
         if (!this.text.equals(chunk.text)) {
            return false;
         } else {
            return this.charOffset == chunk.charOffset;
         }
      }
   }

   @Override
   public final int hashCode() {
      // Combines both fields as text hash * 31 + offset. For example, text "ab" (hash 3105) at
      // offset 5 gives 96260.
      return this.text.hashCode() * 31 + Integer.hashCode(this.charOffset);
   }

   @Override
   public final String toString() {
      return "SpeechChunk(text=" + this.text + ", charOffset=" + this.charOffset + ')';
   }
}
