// Stand-in for the host server's persistence API (WritableDataObject): a DataObject that can be changed.
package com.adventnet.persistence;

public class WritableDataObject extends DataObject {
}
