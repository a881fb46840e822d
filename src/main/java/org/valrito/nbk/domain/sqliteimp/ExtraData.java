/*
 * Maps rows of the ExtraData table through ORMLite, with a Key string column and a Value column
 * stored as raw bytes that is read through getValue.
 */
package org.valrito.nbk.domain.sqliteimp;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "ExtraData")
public class ExtraData {
    @DatabaseField(columnName = "Key")
    private String key;
    @DatabaseField(columnName = "Value", dataType = DataType.BYTE_ARRAY)
    private byte[] value;

    public byte[] getValue() {
        return value;
    }
}
