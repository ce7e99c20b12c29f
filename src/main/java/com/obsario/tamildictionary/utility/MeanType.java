package com.obsario.tamildictionary.utility;

/**
 * Made by each screen; it holds nothing yet.
 */
public class MeanType {
}
