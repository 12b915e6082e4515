package com.quaronia.popmovie.utils;

/**
 * Keys are compared by identity.
 */
public class ModificationKey {
}
