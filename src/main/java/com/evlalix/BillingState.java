/*
 * Three billing states, declared in order from none through market to supported.
 */
package com.evlalix;

enum BillingState {
    BS_NONE,
    BS_HASMARKET,
    BS_SUPPORTED
}
