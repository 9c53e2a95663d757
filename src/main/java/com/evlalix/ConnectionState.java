/*
 * Four named connection states: none, before, first connected, connected.
 */
package com.evlalix;

enum ConnectionState{
    CS_NONE,
    CS_BEFORE,
    CS_CONNECTED_FIRST,
    CS_CONNECTED,
}
