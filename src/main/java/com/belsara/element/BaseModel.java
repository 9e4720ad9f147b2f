/*
 * Serializable base type that gives each subclass a public long id starting at 0.
 */
package com.belsara.element;

import java.io.Serializable;

public class BaseModel implements Serializable{
    public long id = 0;
}
