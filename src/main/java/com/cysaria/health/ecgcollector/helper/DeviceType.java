/*
 * Maps device types to integer codes and to short text tags. The constructor arguments and the
 * switch in valueOf must give the same numbers. tag looks up the constant by its exact name before
 * choosing the tag.
 */
package com.cysaria.health.ecgcollector.helper;

/**
 * 设备类型字段
 */
public enum DeviceType {

    TYPE_TEST(0),               // 测试或特殊的设备
    TYPE_CAREWELL(1),           // 卡尔威尔
    TYPE_HQXY(2);               // 宏强兴业

    private int val;

    DeviceType(int deviceType) {
        this.val = deviceType;
    }

    /**
     * Reverse of getVal: 0, 1 and 2 return the three constants, and any other code, such as 3 or
     * -1, returns null.
     */
    public static DeviceType valueOf(int val) {
        DeviceType deviceType = null;

        switch (val) {
            case 0:
                deviceType = DeviceType.TYPE_TEST;
                break;
            case 1:
                deviceType = DeviceType.TYPE_CAREWELL;
                break;
            case 2:
                deviceType = DeviceType.TYPE_HQXY;
                break;
        }

        return deviceType;
    }

    /**
     * 获取指定名称的设备类型的缩写
     * @param typeName 设备类型名称
     * @return 设备类型缩写
     */
    public static String tag(String typeName) {
        // The name must match the constant name exactly, so "TYPE_HQXY" gives "dhqxy", while
        // "hqxy" or an unknown name leaves "dnull".
        DeviceType deviceType = DeviceType.valueOfName(typeName);
        String tag = "dnull";

        if (deviceType != null) {
            switch (deviceType) {
                case TYPE_TEST:
                    tag = "dtest";
                    break;
                case TYPE_CAREWELL:
                    tag = "dcarewell";
                    break;
                case TYPE_HQXY:
                    tag = "dhqxy";
                    break;
            }
        }

        return tag;
    }

    /**
     * 获取指定名称的设备类型
     * @param typeName 设备类型名称
     * @return 设备类型
     */
    public static DeviceType valueOfName(String typeName) {
        DeviceType deviceType = null;

        for (DeviceType type : DeviceType.values()) {
            // The match is case-sensitive, and equals is called on typeName, so a null name throws
            // NullPointerException.
            if (typeName.equals(type.name())) {
                deviceType = type;
                break;
            }
        }

        return deviceType;
    }

    public int getVal() {
        return val;
    }

    @Override
    public String toString() {
        return super.toString();
    }

}
