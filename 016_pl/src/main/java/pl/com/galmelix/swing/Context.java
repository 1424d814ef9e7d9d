package pl.com.galmelix.swing;

/**
 * Owner of the settings that AttributeHandler collects. Nothing else of it is called: the file it reads
 * and the element and attribute names the handler matches sit in hidden string tables.
 */
class Context {
}
