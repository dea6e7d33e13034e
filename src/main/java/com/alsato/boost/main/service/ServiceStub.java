/*
 * An empty class with no members or behavior of its own.
 */
package com.alsato.boost.main.service;

public class ServiceStub {
}
