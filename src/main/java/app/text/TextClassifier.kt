package app.text

/**
 * Classifies the text of clicked views; [settings] is the most characters of a text that the
 * model reads.
 */
class TextClassifier(val settings: Int)
