package app.text

/** [settings]: the most characters of a text that the model reads. */
class TextClassifier(val settings: Int)
