/*
 * Declares an empty package-private class with no declared members.
 */
package Zalrino.DataServer.Properties;

class PropertiesManager$1 {}
