/*
 * Lists candidate mount points for internal, removable and USB storage as interface constants,
 * which are implicitly public, static and final. StorageUtils walks the internal and external
 * lists in order and takes the first entry that exists, can be listed and reports a non-zero size,
 * so the order sets priority. Spelling variants are listed because Linux paths are case-sensitive.
 */
package com.renlazo.appsbackup.support;

public interface StoragePaths {
    public String[] internalStoragePaths = new String[]{"/storage/emulated/0", "/storage/Emulated/0", "/storage/sdcard0", "/storage/sdCard0", "/storage/SdCard0", "/mnt/sdcard0", "/mnt/sdCard0", "/mnt/SdCard0"};

    public String[] externalStoragePaths = new String[]{"/storage/extSdCard", "/storage/extsdcard", "/storage/ExtSdCard", "/storage/sdcard1", "/storage/sdCard1", "/storage/SdCard1", "/storage/sdcard", "/storage/sdCard", "/storage/SdCard", "/mnt/extSdCard", "/mnt/extsdcard", "/mnt/ExtSdCard", "/mnt/sdcard1", "/mnt/sdCard1", "/mnt/SdCard1", "/mnt/external_sd", "/mnt/external_Sd", "/mnt/External_Sd", "/mnt/sdcard", "/mnt/sdCard", "/mnt/SdCard"};

    public String[] usbStoragePaths = new String[]{"/storage/usbdisk", "/storage/usbDisk", "/storage/UsbDisk", "/storage/usbDriveA", "/storage/UsbDriveA", "/storage/usbdriveA", "/storage/usbdrivea", "/storage/usbotg", "/storage/usbOtg", "/storage/UsbOtg", "/storage/usbcard1", "/storage/usbCard1", "/storage/UsbCard1", "/mnt/usbdisk", "/mnt/usbDisk", "/mnt/UsbDisk", "/mnt/usb_storage", "/mnt/usb_Storage", "/mnt/Usb_Storage", "/mnt/media_rw/usbdisk", "/mnt/media_rw/usbDisk", "/mnt/media_rw/UsbDisk", "/sdcard/usbStorage", "/sdcard/usbstorage", "/sdcard/UsbStorage"};
}
