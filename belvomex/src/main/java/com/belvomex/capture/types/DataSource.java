/*
 * Describes one data source by numeric id, with a display name resolved from that id and an
 * optional status. Ids 0 to 47 are looked up in NAMES and 256 to 267 in dataSourceMap; anything
 * else is named "Unknown". Instances come from create, or from JSON through valueOf, and are
 * written back by toJsonObject. The shown constructor never sets flags.
 */
package com.belvomex.capture.types;

import com.belvomex.json.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;

import org.json.JSONObject;

public final class DataSource implements JsonObject {

    /**
     * Each ID_ constant equals the index of its display name in NAMES, so getNameFromId finds it
     * by a plain array lookup; for example ID_AZTEC is 2 and NAMES[2] is "Aztec".
     */
    public final static int ID_AUSTRALIA_POST = 1;
    public final static int ID_AZTEC = 2;
    public final static int ID_BOOKLAND_EAN = 3;
    public final static int ID_BRITISH_POST = 4;
    public final static int ID_CANADA_POST = 5;
    public final static int ID_CHINESE_2OF5 = 6;
    public final static int ID_CODABAR = 7;
    public final static int ID_CODABLOCK_A = 8;
    public final static int ID_CODABLOCK_F = 9;
    public final static int ID_CODE_11 = 10;
    public final static int ID_CODE_39 = 11;
    public final static int ID_CODE_39_EXTENDED = 12;
    public final static int ID_CODE_39_TRIOPTIC = 13;
    public final static int ID_CODE_93 = 14;
    public final static int ID_CODE_128 = 15;
    public final static int ID_DATA_MATRIX = 16;
    public final static int ID_DUTCH_POST = 17;
    public final static int ID_EAN_8 = 18;
    public final static int ID_EAN_13 = 19;
    public final static int ID_EAN_128 = 20;
    public final static int ID_EAN_128_IRREGULAR = 21;
    public final static int ID_EAN_UCC_COMPOSITE_AB = 22;
    public final static int ID_EAN_UCC_COMPOSITE_C = 23;
    public final static int ID_GS1_DATABAR = 24;
    public final static int ID_GS1_DATABAR_LIMITED = 25;
    public final static int ID_GS1_DATABAR_EXPANDED = 26;
    public final static int ID_INTERLEAVED_2OF5 = 27;
    public final static int ID_ISBT_128 = 28;
    public final static int ID_JAPAN_POST = 29;
    public final static int ID_MATRIX_2OF5 = 30;
    public final static int ID_MAXICODE = 31;
    public final static int ID_MSI = 32;
    public final static int ID_PDF_417 = 33;
    public final static int ID_PDF_417_MICRO = 34;
    public final static int ID_PLANET = 35;
    public final static int ID_PLESSEY = 36;
    public final static int ID_POSTNET = 37;
    public final static int ID_QR_CODE = 38;
    public final static int ID_STANDARD_2OF5 = 39;
    public final static int ID_TELEPEN = 40;
    public final static int ID_TLC_39 = 41;
    public final static int ID_UPC_A = 42;
    public final static int ID_UPC_E0 = 43;
    public final static int ID_UPC_E1 = 44;
    public final static int ID_USPS_INTELLIGENT_MAIL = 45;
    public final static int ID_DIRECT_PART_MARKING = 46;
    public final static int ID_HAN_XIN = 47;

    /**
     * STATUS_DISABLED is 0, the same value getStatus and valueOf fall back to when no status is
     * known.
     */
    public final static int STATUS_NOT_SUPPORTED = 2;
    public final static int STATUS_DISABLED = 0;
    public final static int STATUS_ENABLED = 1;

    /**
     * Index 0 holds the name for no data source; the array has 48 entries, indices 0 to 47,
     * matching the ID_ constants one to one.
     */
    private static final String[] NAMES = {
            "None Specified",                    // 0
            "Australia Post",                    // 1
            "Aztec",                             // 2
            "Bookland Ean",                      // 3
            "British Post",                      // 4
            "Canada Post",                       // 5
            "Chinese 2of5",                      // 6
            "Codabar",                           // 7
            "Codablock A",                       // 8
            "Codablock F",                       // 9
            "Code 11",                           // 10
            "Code 39",                           // 11
            "Code 39 Extended",                  // 12
            "Code 39 Trioptic",                  // 13
            "Code 93",                           // 14
            "Code 128",                          // 15
            "Data Matrix",                       // 16
            "Dutch Post",                        // 17
            "EAN 8",                             // 18
            "EAN 13",                            // 19
            "EAN 128",                           // 20
            "EAN 128 Irregular",                 // 21
            "EAN UCC Composite AB",              // 22
            "EAN UCC Composite C",               // 23
            "GS1 Databar",                       // 24
            "GS1 Databar Limited",               // 25
            "GS1 Databar Expanded",              // 26
            "Interleaved 2of5",                  // 27
            "ISBT 128",                          // 28
            "Japan Post",                        // 29
            "Matrix 2of5",                       // 30
            "Maxicode",                          // 31
            "MSI",                               // 32
            "PDF 417",                           // 33
            "PDF 417 Micro",                     // 34
            "Planet",                            // 35
            "Plessey",                           // 36
            "Postnet",                           // 37
            "QR Code",                           // 38
            "Standard 2of5",                     // 39
            "Telepen",                           // 40
            "TLC 39",                            // 41
            "UPC A",                             // 42
            "UPC E0",                            // 43
            "UPC E1",                            // 44
            "USPS Intelligent Mail",             // 45
            "Direct Part Marking",               // 46
            "Han Xin",                           // 47
    };

    /**
     * Second lookup table for ids beyond the NAMES range, filled once in the static block with
     * keys 256 to 267. It is public and a HashMap, so entries added to it elsewhere are also found
     * by getNameFromId.
     */
    public static final Map<Integer, String> dataSourceMap;

    static {
        dataSourceMap = new HashMap<>();
        dataSourceMap.put(256, "ISO 14443 type A (at least level 3)");
        dataSourceMap.put(257, "ISO 14443 type B (at least level 3)");
        dataSourceMap.put(258, "Felica");
        dataSourceMap.put(259, "ISO 15693");
        dataSourceMap.put(260, "NXP ICODE1");
        dataSourceMap.put(261, "Inside Secure PicoTag");
        dataSourceMap.put(262, "Innovision Topaz/Jewel");
        dataSourceMap.put(263, "Thinfilm NFC Barcode");
        dataSourceMap.put(264, "ST MicroElectronics SR family");
        dataSourceMap.put(265, "ASK CTS256B or CTS512B");
        dataSourceMap.put(266, "NFC Forum");
        dataSourceMap.put(267, "Innovatron Radio Protocol");
    }

    /**
     * Tries NAMES first, treating an out-of-range index (negative or above 47) as a miss, then
     * dataSourceMap, then "Unknown". For example id 15 gives "Code 128", id 258 falls outside
     * NAMES and gives "Felica", and id 100 or -1 misses both and gives "Unknown". The result is
     * never null.
     */
    static String getNameFromId(int id) {
        String name;
        try {
            name = NAMES[id];
        } catch (IndexOutOfBoundsException e) {
            name = null;
        }
        if (name == null) {
            name = dataSourceMap.get(id);
        }
        return (name != null) ? name : "Unknown";
    }

    public final int id;

    /**
     * Always null with the shown constructor, so in equals and hashCode it acts as a constant.
     */
    public final Integer flags;
    public final String name;
    /**
     * Null means no status was given, as with create(int); getStatus reports that case as 0.
     */
    public final @DataSourceStatus Integer status;

    /**
     * optInt returns 0 when "status" is absent, so a data source read from JSON always has a
     * non-null status. "id" is required, and getInt throws when it is missing.
     */
    public static DataSource valueOf(JSONObject jsonObject) {
        int id = jsonObject.getInt("id");
        int status = jsonObject.optInt("status");
        return create(id, status);
    }

    private DataSource(int id,
                       @DataSourceStatus @Nullable Integer status) {
        this.id = id;
        this.flags = null;
        // The name is computed once from id, so two instances with the same id always carry the
        // same name.
        this.name = getNameFromId(id);
        this.status = status;
    }

    public static DataSource create(int id) {
        return new DataSource(id, null);
    }

    /**
     * Boxes the status, so create(id, 0) and create(id) differ in equals and hashCode even though
     * both return 0 from getStatus().
     */
    public static DataSource create(int id, @DataSourceStatus int status) {
        return new DataSource(id, status);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DataSource dataSource = (DataSource) o;

        if (id != dataSource.id) return false;
        if (!Objects.equals(flags, dataSource.flags)) return false;
        if (!name.equals(dataSource.name)) return false;
        return Objects.equals(status, dataSource.status);
    }

    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + (flags != null ? flags.hashCode() : 0);
        result = 31 * result + name.hashCode();
        result = 31 * result + (status != null ? status.hashCode() : 0);
        return result;
    }

    /**
     * org.json drops a key whose value is null, so flags never appears in the output and status
     * appears only when one was given. valueOf then reads a missing status back as 0.
     */
    public JSONObject toJsonObject() {
        JSONObject out = new JSONObject();
        out.put("id", id);
        out.put("flags", flags);
        out.put("name", name);
        out.put("status", status);
        return out;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public @DataSourceStatus
    int getStatus() {
        return status != null ? status : 0;
    }
}
