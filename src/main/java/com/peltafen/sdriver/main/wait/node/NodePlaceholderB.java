/*
 * Empty package-private class with no members or behaviour.
 */
package com.peltafen.sdriver.main.wait.node;

class NodePlaceholderB {
}
