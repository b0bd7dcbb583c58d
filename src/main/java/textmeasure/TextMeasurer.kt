package textmeasure

/** Measures page text: wraps it into lines within the page's content area. */
interface TextMeasurer
