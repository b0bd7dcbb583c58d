package textmeasure

/** Marks a page-text measurer (the ad router's kind 9 wraps text with its own Paint). */
interface TextMeasurer
