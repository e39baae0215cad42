/*
 * Declares a class with no fields or methods of its own.
 */
package com.milefen.transtrack.model;

public class ModelClassPoiHistory {
}
