/*
 * Holds only an empty final class, visible within this package.
 */
package net.pelvevik.androidcolocator.messaging;

final class Xyst {}
