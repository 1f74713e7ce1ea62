/*
 * Converts ECG study data to and from XML files. One path writes a study record tag by tag from a
 * case record, its settings and the current user, and readXml reads part of that record back. The
 * other path starts in dealXml: getXmlData2 reads a device source XML into a string map, dealXml
 * adds sex and time keys, createXMLElement and createAECGXMLElement build NormalElement trees from
 * that map, and serialize walks each tree with a stack of ElementState entries instead of
 * recursion. The map keys are the only contract between reading and building, since each builder
 * looks up fixed names such as Ch0 to Ch11, PR or TimeLow. Output folders come from path constants
 * copied from DataFileHelper. The case record must carry a study UID and a create time before
 * dealXml runs.
 */
package com.cysaria.health.ecgcollector.helper;

import android.text.TextUtils;
import android.util.Xml;

import com.cysaria.health.common.utils.date.DateUtil;
import com.cysaria.health.ecgcollector.app.App;
import com.cysaria.health.ecgcollector.entity.CaseRecord;
import com.cysaria.health.ecgcollector.entity.SettingsBean;
import com.cysaria.health.ecgcollector.utils.FileUtils;
import com.cysaria.health.ecgcollector.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * 数据保存格式类
 *
 */
public class XMLUtil {

    // 文件保存路径
    public final static String ECG_WAVE_PDF_SAVE_PATH = DataFileHelper.ECG_WAVE_PDF_SAVE_PATH;
    /**
     * Folder for generated XML. dealXml, getEcgWaveXmlInfoFile and getDeviceTypeXmlFilePath each
     * append a study UID to this string with no separator, and dealXml creates the result as that
     * study's own folder.
     */
    public final static String ECG_WAVE_XML_SAVE_PATH = DataFileHelper.ECG_WAVE_XML_SAVE_PATH;
    /**
     * Same value as DataFileHelper's zip folder, so callers can take every output location from
     * this class.
     */
    public final static String ECG_WAVE_ZIP_PATH = DataFileHelper.ECG_WAVE_ZIP_PATH;
    public final static String ECG_WAVE_CACHE_PATH = DataFileHelper.ECG_WAVE_CACHE_PATH;

    private static DecimalFormat df = new DecimalFormat("#.00000");

    /**
     * This path helper and the three below only forward to DataFileHelper, so the naming rule for
     * each file kind lives there. dealXml and getEcgWaveXmlInfoFile pass a study UID as the name
     * without extension.
     */
    public static String getPdfFilePath(String fileNameNoExt) {
        return DataFileHelper.getPdfFilePath(fileNameNoExt);
    }

    /**
     * dealXml puts the result after the study folder and a slash, so the result is used as a path
     * relative to that folder. getEcgWaveXmlInfoFile instead appends it straight onto the save
     * path.
     */
    public static String getXmlFilePath(String fileNameNoExt) {
        return DataFileHelper.getXmlFilePath(fileNameNoExt);
    }

    /**
     * Name of the annotated ECG output. dealXml places it in the study folder next to the file
     * named by getXmlFilePath.
     */
    public static String getAecgXmlFilePath(String fileNameNoExt) {
        return DataFileHelper.getAecgXmlFilePath(fileNameNoExt);
    }

    public static String getZipFilePath(String fileNameNoExt) {
        return DataFileHelper.getZipFilePath(fileNameNoExt);
    }

    /**
     * Reads a file in the layout written by the writeXml(CaseRecord, ...) overload and returns its
     * values in a map. Key patient holds a new CaseRecord and settings holds a new SettingsBean.
     * time1 holds the RhythmSamplesPeriod text, and WaveformData or VCGWaveformData hold the wave
     * text when it is non-empty. Both object parameters are overwritten with fresh instances
     * before parsing, so whatever the caller passes is never filled in; results arrive only
     * through the map. A tag is matched by its name wherever it appears, not by its parent
     * element.
     */
    public static Map<String, Object> readXml(CaseRecord patient,
                                              SettingsBean settingsBean,
                                              String path) throws Exception {
        // Only patient and settings are present from the start. Every other key is added only when
        // its tag is found.
        Map<String, Object> map = new HashMap<String, Object>();
        // The stream goes straight to the pull parser, which decodes it as UTF-8, the encoding
        // writeXml declares.
        FileInputStream fis = new FileInputStream(path);
        XmlPullParser pullParser = Xml.newPullParser();
        pullParser.setInput(fis, "UTF-8");
        int eventType = pullParser.getEventType();
        // Both objects go into the map before parsing starts, so every setter called in the loop
        // changes the objects the caller receives.
        patient = new CaseRecord();
        settingsBean = new SettingsBean();
        map.put("patient", patient);
        map.put("settings", settingsBean);
        // Runs event by event until END_DOCUMENT. Only START_TAG events are inspected; all other
        // event types just advance.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    // Each name is tested in its own if, not in an else-if chain. After nextText
                    // the parser sits on the matching end tag, whose name is still the one just
                    // matched, so none of the later checks fire again in this pass.
                    if ("Sex".equals(pullParser.getName())) {
                        // Only the exact text 男 gives 1. The text 女, an empty element or anything
                        // else gives 0, so a record written with a negative gender, which leaves
                        // Sex empty, reads back as 0.
                        int val = pullParser.nextText().equals("男") ? 1 : 0;
                        patient.setPatientGender(val);
                    }
                    if ("checkIdentityCard".equals(pullParser.getName())) {
                        // Long.parseLong throws NumberFormatException on empty or non-numeric
                        // text, and that aborts the whole read. writeXml writes the id's string
                        // form here.
                        patient.setId(Long.parseLong(pullParser.nextText()));
                    }
                    if ("StudyUID".equals(pullParser.getName())) {
                        // The UID is kept as raw text with no check. An empty StudyUID element
                        // yields an empty string.
                        patient.setStudyUID(pullParser.nextText());
                    }
                    if ("StudyDatetime".equals(pullParser.getName())) {
                        // The study time is read and discarded; neither the map nor the two
                        // objects keep it.
                        pullParser.nextText();
                    }
                    if ("UsePacemaker".equals(pullParser.getName())) {
                        // Boolean.valueOf returns true only for the text true, in any letter case.
                        // An empty element therefore leaves the flag false, and the same rule
                        // holds for every StudyItem flag below.
                        boolean val = Boolean.valueOf(pullParser.nextText());
                        settingsBean.setStudyUserPacemaker(val);
                    }
                    if ("StudyItem_QTD".equals(pullParser.getName())) {
                        boolean val = Boolean.valueOf(pullParser.nextText());
                        settingsBean.setStudyQTD(val);
                    }
                    if ("StudyItem_FCG".equals(pullParser.getName())) {
                        boolean val = Boolean.valueOf(pullParser.nextText());
                        settingsBean.setStudyFCG(val);
                    }
                    if ("StudyItem_HF".equals(pullParser.getName())) {
                        boolean val = Boolean.valueOf(pullParser.nextText());
                        settingsBean.setStudyHF(val);
                    }
                    if ("StudyItem_VCG".equals(pullParser.getName())) {
                        boolean val = Boolean.valueOf(pullParser.nextText());
                        settingsBean.setStudyVCG(val);
                    }
                    if ("StudyItem_TVCG".equals(pullParser.getName())) {
                        boolean val = Boolean.valueOf(pullParser.nextText());
                        settingsBean.setStudyTVCG(val);
                    }
                    if ("StudyItem_VLP".equals(pullParser.getName())) {
                        boolean val = Boolean.valueOf(pullParser.nextText());
                        settingsBean.setStudyVLP(val);
                    }
                    if ("StudyItem_HRV".equals(pullParser.getName())) {
                        boolean val = Boolean.valueOf(pullParser.nextText());
                        settingsBean.setStudyHRV(val);
                    }
                    if ("StudyItem_ECG".equals(pullParser.getName())) {
                        boolean val = Boolean.valueOf(pullParser.nextText());
                        settingsBean.setStudyECG(val);
                    }
                    // nextTag moves onto the first child start tag. The remaining checks in this
                    // same pass then test that child's name, and the loop's next() call steps past
                    // it. In files from writeXml that child is LeadsCount, which nothing here
                    // reads.
                    if ("PCECG.Basic.DataModel.UdmLeads".equals(pullParser.getName())) {
                        pullParser.nextTag();
                    }
                    if ("PCECG.Basic.DataModel.UdmFrankLeads".equals(pullParser.getName())) {
                        pullParser.nextTag();
                    }
                    if ("RhythmSamplesPeriod".equals(pullParser.getName())) {
                        String longTime = pullParser.nextText();
                        // Stored as unparsed text under time1. writeXml puts 10000 here.
                        map.put("time1", longTime);
                    }
                    if ("WaveformData".equals(pullParser.getName())) {
                        // The wave data is kept as one string. Text that StringUtils.isEmpty
                        // reports as empty, such as the element writeXml leaves when the matching
                        // study flag is off, adds no key, so callers must expect the key to be
                        // absent.
                        String waveFormData = pullParser.nextText();
                        if (!StringUtils.isEmpty(waveFormData))
                            map.put("WaveformData", waveFormData);
                    }
                    if ("VCGWaveformData".equals(pullParser.getName())) {
                        String waveFormData = pullParser.nextText();
                        if (!StringUtils.isEmpty(waveFormData))
                            map.put("VCGWaveformData", waveFormData);
                    }
                    break;
            }
            // Also steps past the end tag left by nextText, so each element's start is examined
            // once.
            eventType = pullParser.next();
        }
        return map;
    }

    /**
     * Writes one study as a fixed sequence of sections under root: patient, study, series,
     * waveform, measurements, equipment, leads and finally the wave data. Values come from the
     * case record, the settings, the application's current user and literal defaults. readXml
     * reads back only the sex, id, study UID, pacemaker flag, study-item flags, sample period and
     * wave text. FileOutputStream opens the file without append, so an existing file at path is
     * replaced.
     */
    public static void writeXml(CaseRecord caseRecord,
                                SettingsBean settingsBean,
                                String normalWave,//十二导
                                String vcgWave,//向量
                                String path) throws Exception {
        File file = new File(path);
        // getParentFile returns null for a bare file name, which makes this check throw, so path
        // needs a directory part. The result of mkdirs is not checked, so a failure shows up only
        // when the stream below fails to open.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream fos = new FileOutputStream(file);
        XmlSerializer xmlSerializer = Xml.newSerializer();
        xmlSerializer.setOutput(fos, "UTF-8");
        // The true argument marks the document standalone in the XML declaration. The encoding
        // named here must match the one given to setOutput.
        xmlSerializer.startDocument("UTF-8", true);
        // Every tag in this method uses a null namespace, so the file carries no namespace
        // declarations.
        xmlSerializer.startTag(null, "root");

        // patient
        xmlSerializer.startTag(null, "PCECG.Basic.DataModel.UdmPatient");

        // FirstName is always written empty. The patient name, when present, goes into LastName
        // instead.
        xmlSerializer.startTag(null, "FirstName");
        xmlSerializer.endTag(null, "FirstName");

        xmlSerializer.startTag(null, "LastName");
        if (!TextUtils.isEmpty(caseRecord.getPatientName())) {
            xmlSerializer.text(caseRecord.getPatientName());
        }
        xmlSerializer.endTag(null, "LastName");

        // SexCode is the fixed letter O whatever the gender; Sex below carries the real value, and
        // readXml reads only Sex.
        xmlSerializer.startTag(null, "SexCode");
        xmlSerializer.text("O");
        xmlSerializer.endTag(null, "SexCode");

        xmlSerializer.startTag(null, "Sex");
        // A negative gender leaves Sex empty. A value of 1 writes 男 and any other non-negative
        // value writes 女, the pair readXml maps back to 1 and 0.
        if (caseRecord.getPatientGender() >= 0) {
            xmlSerializer.text(caseRecord.getPatientGender() == 1 ? "男" : "女");
        }
        xmlSerializer.endTag(null, "Sex");

        xmlSerializer.startTag(null, "BirthDate");
        xmlSerializer.endTag(null, "BirthDate");

        xmlSerializer.startTag(null, "RaceCode");
        xmlSerializer.endTag(null, "RaceCode");
        xmlSerializer.startTag(null, "Race");
        xmlSerializer.endTag(null, "Race");
        xmlSerializer.startTag(null, "checkIdentityCard");
        // Written as the id's string form. readXml parses this element with Long.parseLong, so it
        // has to stay a plain number for the file to read back.
        xmlSerializer.text(caseRecord.getId() + "");
        xmlSerializer.endTag(null, "checkIdentityCard");

        // Each endTag names the element it closes, so the start and end calls must stay paired
        // when elements are added or moved.
        xmlSerializer.endTag(null, "PCECG.Basic.DataModel.UdmPatient");

        // UdmStudy
        xmlSerializer.startTag(null, "PCECG.Basic.DataModel.UdmStudy");
        xmlSerializer.startTag(null, "StudyUID");

        // This is the value readXml copies into its new CaseRecord. It is left empty when the
        // record has no UID.
        if (!TextUtils.isEmpty(caseRecord.getStudyUID())) {
            xmlSerializer.text(caseRecord.getStudyUID());
        }
        xmlSerializer.endTag(null, "StudyUID");
        xmlSerializer.startTag(null, "StudyStatus");
        // Status, the department text, the study type, device and item are literals, identical for
        // every record.
        xmlSerializer.text("EXAMED");
        xmlSerializer.endTag(null, "StudyStatus");
        xmlSerializer.startTag(null, "RequestID");
        xmlSerializer.endTag(null, "RequestID");
        xmlSerializer.startTag(null, "RequestDepartment");
        xmlSerializer.text("心电图室");
        xmlSerializer.endTag(null, "RequestDepartment");
        xmlSerializer.startTag(null, "RequestDatetime");
        xmlSerializer.endTag(null, "RequestDatetime");
        xmlSerializer.startTag(null, "RegisterDatetime");
        xmlSerializer.endTag(null, "RegisterDatetime");
        xmlSerializer.startTag(null, "RequestDepartment");
        xmlSerializer.text("未知");
        xmlSerializer.endTag(null, "RequestDepartment");

        xmlSerializer.startTag(null, "PatientSourceID");
        xmlSerializer.endTag(null, "PatientSourceID");

        xmlSerializer.startTag(null, "AdvancedFunction");
        // The value is VCG when the VCG flag is set and Normal otherwise; no other study flag
        // affects this element.
        String advancedFunction = settingsBean.isStudyVCG() ? "VCG" : "Normal";
        xmlSerializer.text(advancedFunction);
        xmlSerializer.endTag(null, "AdvancedFunction");
        xmlSerializer.startTag(null, "StudyType");
        xmlSerializer.text("心电图检查");
        xmlSerializer.endTag(null, "StudyType");
        xmlSerializer.startTag(null, "StudyDevice");
        xmlSerializer.text("默认检查设备");
        xmlSerializer.endTag(null, "StudyDevice");

        xmlSerializer.startTag(null, "StudySource");
        // The current user is fetched again for each element, so
        // App.getInstance().getCurrentUser() must not be null here. Each user value is written
        // only when non-empty.
        if (!StringUtils.isEmpty(App.getInstance().getCurrentUser()
                .getUserId())) {
            xmlSerializer.text(App.getInstance().getCurrentUser()
                    .getUserId());
        }
        xmlSerializer.endTag(null, "StudySource");
        xmlSerializer.startTag(null, "RequestPhysician");
        if (!StringUtils.isEmpty(App.getInstance().getCurrentUser()
                .getRemoteHospitalId())) {
            xmlSerializer.text(App.getInstance().getCurrentUser()
                    .getRemoteHospitalId());
        }

        xmlSerializer.endTag(null, "RequestPhysician");
        // StudyDepartment takes the user's hospital id and RequestPhysician takes the remote
        // hospital id; neither holds a person's name.
        xmlSerializer.startTag(null, "StudyDepartment");
        if (!StringUtils.isEmpty(App.getInstance().getCurrentUser()
                .getHospitalId())) {
            xmlSerializer.text(App.getInstance().getCurrentUser()
                    .getHospitalId());
        }
        xmlSerializer.endTag(null, "StudyDepartment");

        xmlSerializer.startTag(null, "StudyItem");
        xmlSerializer.text("常规心电、向量心电和心率变异检查");
        xmlSerializer.endTag(null, "StudyItem");

        xmlSerializer.startTag(null, "StudyPhysician");
        xmlSerializer.endTag(null, "StudyPhysician");
        xmlSerializer.startTag(null, "StudyDatetime");

        // A null create time leaves StudyDatetime empty. readXml reads and discards this value
        // either way.
        if (caseRecord.getCreateTime() != null) {
            xmlSerializer.text(DateUtil.transformDateTime(caseRecord
                    .getCreateTime()));
        }
        xmlSerializer.endTag(null, "StudyDatetime");
        xmlSerializer.startTag(null, "Diagnostician");
        xmlSerializer.endTag(null, "Diagnostician");
        xmlSerializer.startTag(null, "Diagnosis");
        xmlSerializer.endTag(null, "Diagnosis");
        xmlSerializer.startTag(null, "DiagnoseDatetime");
        xmlSerializer.endTag(null, "DiagnoseDatetime");
        xmlSerializer.startTag(null, "Age");
        // The age is written exactly as stored, and the two elements below fix its unit to years.
        xmlSerializer.text(String.valueOf(caseRecord.getPatientAge()));
        xmlSerializer.endTag(null, "Age");
        xmlSerializer.startTag(null, "AgeUnit");
        xmlSerializer.text("岁");
        xmlSerializer.endTag(null, "AgeUnit");
        xmlSerializer.startTag(null, "AgeUnitCode");
        xmlSerializer.text("Y");
        xmlSerializer.endTag(null, "AgeUnitCode");
        xmlSerializer.startTag(null, "PatientHeight");
        // Height, weight and the three blood-pressure fields are written as 0 rather than left
        // empty.
        xmlSerializer.text("0");
        xmlSerializer.endTag(null, "PatientHeight");
        xmlSerializer.startTag(null, "PatientWeight");
        xmlSerializer.text("0");
        xmlSerializer.endTag(null, "PatientWeight");
        xmlSerializer.startTag(null, "PatientSystolic");
        xmlSerializer.text("0");
        xmlSerializer.endTag(null, "PatientSystolic");
        xmlSerializer.startTag(null, "PatientDiastolic");
        xmlSerializer.text("0");
        xmlSerializer.endTag(null, "PatientDiastolic");
        xmlSerializer.startTag(null, "PatientMean");
        xmlSerializer.text("0");
        xmlSerializer.endTag(null, "PatientMean");
        xmlSerializer.startTag(null, "PatientDrug");
        xmlSerializer.endTag(null, "PatientDrug");

        xmlSerializer.startTag(null, "UsePacemaker");
        // Written as true or false. readXml turns it back into the pacemaker flag with
        // Boolean.valueOf.
        xmlSerializer.text(String.valueOf(settingsBean.isStudyUserPacemaker()));
        xmlSerializer.endTag(null, "UsePacemaker");
        xmlSerializer.startTag(null, "Ward");
        xmlSerializer.endTag(null, "Ward");
        xmlSerializer.startTag(null, "SickbedNo");
        xmlSerializer.endTag(null, "SickbedNo");
        xmlSerializer.startTag(null, "AccessionNumber");
        xmlSerializer.endTag(null, "AccessionNumber");
        xmlSerializer.startTag(null, "VetClass");
        // VetClass, Flag, Language and LeadOff carry fixed numbers from this method, not values
        // from the record.
        xmlSerializer.text(String.valueOf(10));
        xmlSerializer.endTag(null, "VetClass");
        xmlSerializer.startTag(null, "Flag");
        xmlSerializer.text(String.valueOf(0));
        xmlSerializer.endTag(null, "Flag");
        xmlSerializer.startTag(null, "Trait");
        xmlSerializer.endTag(null, "Trait");
        xmlSerializer.startTag(null, "Language");
        xmlSerializer.text(String.valueOf(0));
        xmlSerializer.endTag(null, "Language");
        xmlSerializer.startTag(null, "LeadOff");
        xmlSerializer.text(String.valueOf(0));
        xmlSerializer.endTag(null, "LeadOff");
        xmlSerializer.startTag(null, "Acquiretype");
        xmlSerializer.endTag(null, "Acquiretype");

        // One element per study flag, eight in all, each true or false. readXml reads the same
        // eight names, so renaming one here breaks the round trip for that flag.
        xmlSerializer.startTag(null, "StudyItem_ECG");
        xmlSerializer.text(String.valueOf(settingsBean.isStudyECG()));
        xmlSerializer.endTag(null, "StudyItem_ECG");
        xmlSerializer.startTag(null, "StudyItem_QTD");
        xmlSerializer.text(String.valueOf(settingsBean.isStudyQTD()));
        xmlSerializer.endTag(null, "StudyItem_QTD");
        xmlSerializer.startTag(null, "StudyItem_FCG");
        xmlSerializer.text(String.valueOf(settingsBean.isStudyFCG()));
        xmlSerializer.endTag(null, "StudyItem_FCG");
        xmlSerializer.startTag(null, "StudyItem_HF");
        xmlSerializer.text(String.valueOf(settingsBean.isStudyHF()));
        xmlSerializer.endTag(null, "StudyItem_HF");
        xmlSerializer.startTag(null, "StudyItem_VCG");
        xmlSerializer.text(String.valueOf(settingsBean.isStudyVCG()));
        xmlSerializer.endTag(null, "StudyItem_VCG");
        xmlSerializer.startTag(null, "StudyItem_TVCG");
        xmlSerializer.text(String.valueOf(settingsBean.isStudyTVCG()));
        xmlSerializer.endTag(null, "StudyItem_TVCG");
        xmlSerializer.startTag(null, "StudyItem_VLP");
        xmlSerializer.text(String.valueOf(settingsBean.isStudyVLP()));
        xmlSerializer.endTag(null, "StudyItem_VLP");
        xmlSerializer.startTag(null, "StudyItem_HRV");
        xmlSerializer.text(String.valueOf(settingsBean.isStudyHRV()));
        xmlSerializer.endTag(null, "StudyItem_HRV");

        // The main title is empty, the subtitle is a department literal, and the signature is a
        // fixed file-name string.
        xmlSerializer.startTag(null, "ReportMaintitle");
        xmlSerializer.endTag(null, "ReportMaintitle");
        xmlSerializer.startTag(null, "ReportSubtitle");
        xmlSerializer.text("心电图室");
        xmlSerializer.endTag(null, "ReportSubtitle");
        xmlSerializer.startTag(null, "ReportSign");
        xmlSerializer.text("sign13.png");
        xmlSerializer.endTag(null, "ReportSign");
        xmlSerializer.endTag(null, "PCECG.Basic.DataModel.UdmStudy");

        xmlSerializer.startTag(null, "PCECG.Basic.DataModel.UdmSeries");

        xmlSerializer.startTag(null, "SeriesUID");
        // A new random UUID on every call, here and for InstanceUID below. Writing the same record
        // twice therefore produces files that differ in these two values.
        xmlSerializer.text(UUID.randomUUID().toString());
        xmlSerializer.endTag(null, "SeriesUID");

        xmlSerializer.endTag(null, "PCECG.Basic.DataModel.UdmSeries");

        xmlSerializer.startTag(null, "PCECG.Basic.DataModel.UdmWaveform");

        xmlSerializer.startTag(null, "InstanceUID");
        xmlSerializer.text(UUID.randomUUID().toString());
        xmlSerializer.endTag(null, "InstanceUID");
        // Filter settings and the CRC are written as 0; nothing is taken from the settings bean
        // for them.
        xmlSerializer.startTag(null, "HighFilter");
        xmlSerializer.text("0");
        xmlSerializer.endTag(null, "HighFilter");
        xmlSerializer.startTag(null, "LowFilter");
        xmlSerializer.text("0");
        xmlSerializer.endTag(null, "LowFilter");
        xmlSerializer.startTag(null, "NotchFilter");
        xmlSerializer.text("0");
        xmlSerializer.endTag(null, "NotchFilter");
        xmlSerializer.startTag(null, "MuscleFilter");
        xmlSerializer.text("0");
        xmlSerializer.endTag(null, "MuscleFilter");
        xmlSerializer.startTag(null, "SamplingMode");
        xmlSerializer.endTag(null, "SamplingMode");
        xmlSerializer.startTag(null, "ChannelLabelStandard");
        xmlSerializer.endTag(null, "ChannelLabelStandard");
        xmlSerializer.startTag(null, "WaveformCRC");
        xmlSerializer.text("0");
        xmlSerializer.endTag(null, "WaveformCRC");

        xmlSerializer.endTag(null, "PCECG.Basic.DataModel.UdmWaveform");

        xmlSerializer
                .startTag(null, "PCECG.Basic.DataModel.UdmECGMeasurements");

        // Every measurement in this section is written as 0 or left empty. This method takes no
        // measurement input, unlike createXMLElement, which copies measured values from the source
        // map.
        xmlSerializer.startTag(null, "StandardDifference");
        xmlSerializer.text("0");
        xmlSerializer.endTag(null, "StandardDifference");
        xmlSerializer.startTag(null, "VariabilityCoefficient");
        xmlSerializer.text("0");
        xmlSerializer.endTag(null, "VariabilityCoefficient");
        xmlSerializer.startTag(null, "SumHeartRate");
        xmlSerializer.text("0");
        xmlSerializer.endTag(null, "SumHeartRate");
        xmlSerializer.startTag(null, "AtrialPrematureBeats");
        xmlSerializer.text("0");
        xmlSerializer.endTag(null, "AtrialPrematureBeats");
        xmlSerializer.startTag(null, "VentricularPrematureBeats");
        xmlSerializer.text("0");
        xmlSerializer.endTag(null, "VentricularPrematureBeats");
        xmlSerializer.startTag(null, "ComputerDiagnosisIndex");
        xmlSerializer.endTag(null, "ComputerDiagnosisIndex");
        xmlSerializer.startTag(null, "ComputerDiagnosisText");
        xmlSerializer.endTag(null, "ComputerDiagnosisText");
        xmlSerializer.startTag(null, "Pd");
        xmlSerializer.text("0");
        xmlSerializer.endTag(null, "Pd");
        xmlSerializer.startTag(null, "PR");
        xmlSerializer.text("0");
        xmlSerializer.endTag(null, "PR");
        xmlSerializer.startTag(null, "QRS");
        xmlSerializer.text("0");
        xmlSerializer.endTag(null, "QRS");
        xmlSerializer.startTag(null, "QT");
        xmlSerializer.text("0");
        xmlSerializer.endTag(null, "QT");
        xmlSerializer.startTag(null, "QTc");
        xmlSerializer.text("0");
        xmlSerializer.endTag(null, "QTc");
        xmlSerializer.startTag(null, "QTDis");
        xmlSerializer.text("0");
        xmlSerializer.endTag(null, "QTDis");
        xmlSerializer.startTag(null, "RV1");
        xmlSerializer.text("0");
        xmlSerializer.endTag(null, "RV1");
        xmlSerializer.startTag(null, "SV1");
        xmlSerializer.text("0");
        xmlSerializer.endTag(null, "SV1");
        xmlSerializer.startTag(null, "SV2");
        xmlSerializer.text("0");
        xmlSerializer.endTag(null, "SV2");
        xmlSerializer.startTag(null, "RV5");
        xmlSerializer.text("0");
        xmlSerializer.endTag(null, "RV5");
        xmlSerializer.startTag(null, "SV5");
        xmlSerializer.text("0");
        xmlSerializer.endTag(null, "SV5");
        xmlSerializer.startTag(null, "RV6");
        xmlSerializer.text("0");
        xmlSerializer.endTag(null, "RV6");
        xmlSerializer.startTag(null, "PtfV1");
        xmlSerializer.text("0");
        xmlSerializer.endTag(null, "PtfV1");
        xmlSerializer.startTag(null, "Axis_P");
        xmlSerializer.text("0");
        xmlSerializer.endTag(null, "Axis_P");
        xmlSerializer.startTag(null, "Axis_QRS");
        xmlSerializer.text("0");
        xmlSerializer.endTag(null, "Axis_QRS");
        xmlSerializer.startTag(null, "Axis_T");
        xmlSerializer.text("0");
        xmlSerializer.endTag(null, "Axis_T");
        xmlSerializer.startTag(null, "ModelMeanHeart");
        xmlSerializer.text("0");
        xmlSerializer.endTag(null, "ModelMeanHeart");
        xmlSerializer.startTag(null, "MaxHeart");
        xmlSerializer.text("0");
        xmlSerializer.endTag(null, "MaxHeart");
        xmlSerializer.startTag(null, "MinHeart");
        xmlSerializer.text("0");
        xmlSerializer.endTag(null, "MinHeart");

        // The per-lead measurement elements in this group are all written empty.
        xmlSerializer.startTag(null, "Lead_Pa1");
        xmlSerializer.endTag(null, "Lead_Pa1");
        xmlSerializer.startTag(null, "Lead_Pa2");
        xmlSerializer.endTag(null, "Lead_Pa2");
        xmlSerializer.startTag(null, "Lead_Qa");
        xmlSerializer.endTag(null, "Lead_Qa");

        xmlSerializer.startTag(null, "Lead_Qd");
        xmlSerializer.endTag(null, "Lead_Qd");
        xmlSerializer.startTag(null, "Lead_Ra1");
        xmlSerializer.endTag(null, "Lead_Ra1");
        xmlSerializer.startTag(null, "Lead_Rd1");
        xmlSerializer.endTag(null, "Lead_Rd1");
        xmlSerializer.startTag(null, "Lead_Sa1");
        xmlSerializer.endTag(null, "Lead_Sa1");
        xmlSerializer.startTag(null, "Lead_Sd1");
        xmlSerializer.endTag(null, "Lead_Sd1");
        xmlSerializer.startTag(null, "Lead_Ra2");
        xmlSerializer.endTag(null, "Lead_Ra2");
        xmlSerializer.startTag(null, "Lead_Rd2");
        xmlSerializer.endTag(null, "Lead_Rd2");
        xmlSerializer.startTag(null, "Lead_Sa2");
        xmlSerializer.endTag(null, "Lead_Sa2");
        xmlSerializer.startTag(null, "Lead_Sd2");
        xmlSerializer.endTag(null, "Lead_Sd2");

        xmlSerializer.startTag(null, "Lead_STJ");
        xmlSerializer.endTag(null, "Lead_STJ");
        xmlSerializer.startTag(null, "Lead_STM");
        xmlSerializer.endTag(null, "Lead_STM");
        xmlSerializer.startTag(null, "Lead_STE");
        xmlSerializer.endTag(null, "Lead_STE");

        xmlSerializer.startTag(null, "Lead_Ta1");
        xmlSerializer.endTag(null, "Lead_Ta1");
        xmlSerializer.startTag(null, "Lead_Ta2");
        xmlSerializer.endTag(null, "Lead_Ta2");
        xmlSerializer.startTag(null, "Lead_QT");
        xmlSerializer.endTag(null, "Lead_QT");

        xmlSerializer
                .endTag(null, "PCECG.Basic.DataModel.UdmECGMeasurements");

        xmlSerializer.startTag(null, "PCECG.Basic.DataModel.UdmEquipment");

        // Equipment fields are empty apart from the model name, which is a literal.
        xmlSerializer.startTag(null, "Manufacturer");
        xmlSerializer.endTag(null, "Manufacturer");
        xmlSerializer.startTag(null, "InstitutionName");
        xmlSerializer.endTag(null, "InstitutionName");
        xmlSerializer.startTag(null, "InstitutionAddress");
        xmlSerializer.endTag(null, "InstitutionAddress");
        xmlSerializer.startTag(null, "ManufacturerModelName");
        xmlSerializer.text("PCECG-500");
        xmlSerializer.endTag(null, "ManufacturerModelName");
        xmlSerializer.startTag(null, "DeviceSerialNumber");
        xmlSerializer.endTag(null, "DeviceSerialNumber");
        xmlSerializer.startTag(null, "SoftwareVersions");
        xmlSerializer.endTag(null, "SoftwareVersions");

        xmlSerializer.endTag(null, "PCECG.Basic.DataModel.UdmEquipment");

        xmlSerializer.startTag(null, "PCECG.Basic.DataModel.UdmLeads");

        // The lead format is fixed: 12 leads, 1000 samples per second and 10000 samples per lead,
        // which spans 10 seconds at that rate. Samples are described as 12 bits stored in 16-bit
        // slots. readXml returns the period text as time1.
        xmlSerializer.startTag(null, "LeadsCount");
        xmlSerializer.text("12");
        xmlSerializer.endTag(null, "LeadsCount");
        xmlSerializer.startTag(null, "RhythmSamplesPerSecond");
        xmlSerializer.text("1000");
        xmlSerializer.endTag(null, "RhythmSamplesPerSecond");
        xmlSerializer.startTag(null, "RhythmSamplesPeriod");
        xmlSerializer.text("10000");
        xmlSerializer.endTag(null, "RhythmSamplesPeriod");
        xmlSerializer.startTag(null, "RhythmSamplesCountPerLead");
        xmlSerializer.text("10000");
        xmlSerializer.endTag(null, "RhythmSamplesCountPerLead");

        xmlSerializer.startTag(null, "RhythmSamplesBitsAllocated");
        xmlSerializer.text("16");
        xmlSerializer.endTag(null, "RhythmSamplesBitsAllocated");
        xmlSerializer.startTag(null, "RhythmSamplesBitsStored");
        xmlSerializer.text("12");
        xmlSerializer.endTag(null, "RhythmSamplesBitsStored");

        xmlSerializer.startTag(null, "RhythmAVM");
        // RhythmAVM, MaxRhythm and MinRhythm all carry the same literal. createXMLElement writes 1
        // for RhythmAVM instead.
        xmlSerializer.text("2.68");
        xmlSerializer.endTag(null, "RhythmAVM");
        xmlSerializer.startTag(null, "MaxRhythm");
        xmlSerializer.text("2.68");
        xmlSerializer.endTag(null, "MaxRhythm");
        xmlSerializer.startTag(null, "MinRhythm");
        xmlSerializer.text("2.68");
        xmlSerializer.endTag(null, "MinRhythm");
        xmlSerializer.startTag(null, "Item");
        xmlSerializer.endTag(null, "Item");

        xmlSerializer.endTag(null, "PCECG.Basic.DataModel.UdmLeads");

        // The persistent waveform section holds the lead names and the two wave texts, which are
        // the only large values in the file.
        xmlSerializer
                .startTag(null, "PCECG.Basic.Persistent.UptWaveform");

        xmlSerializer.startTag(null, "LeadsName");
        // Twelve lead names, each followed by a slash, including the last.
        xmlSerializer.text("I/II/III/aVR/aVL/aVF/V1/V2/V3/V4/V5/V6/");
        xmlSerializer.endTag(null, "LeadsName");

        xmlSerializer.startTag(null, "WaveformData");
        // The twelve-lead text is written only when the ECG flag is on, and the vector text only
        // when the VCG flag is on. Otherwise the element stays empty and readXml adds no key for
        // it. The serializer escapes markup characters in the text.
        if (settingsBean.isStudyECG()) {
            xmlSerializer.text(normalWave);//普通模式
        }
        xmlSerializer.endTag(null, "WaveformData");
        xmlSerializer.startTag(null, "VCGWaveformData");
        if (settingsBean.isStudyVCG()) {
            xmlSerializer.text(vcgWave);//VCG向量模式
        }
        xmlSerializer.endTag(null, "VCGWaveformData");

        // ModelsData is written empty.
        xmlSerializer.startTag(null, "ModelsData");
        xmlSerializer.endTag(null, "ModelsData");

        xmlSerializer
                .endTag(null, "PCECG.Basic.Persistent.UptWaveform");

        xmlSerializer
                .endTag(null, "root");
        xmlSerializer.endDocument();
        // flush moves buffered output into the file stream before it is closed; without it the end
        // of the document could be lost.
        xmlSerializer.flush();
        fos.close();
    }

    /**
     * 获取文件路径
     */
    public static String getEcgWaveXmlInfoFile(CaseRecord caseRecord) {
        // Chooses the XML location by the device type in the app settings. Two of the three listed
        // types give the save folder joined to the study UID, which for a UID abc is the same
        // folder dealXml creates. The third type joins the save folder to getXmlFilePath of the
        // UID. A device type not listed leaves the result null, so callers must handle null. A
        // null device type throws NullPointerException at the enum switch.
        String xmlFile = null;
        switch (App.getInstance().getAppSettings().getDeviceType()) {

            case TYPE_TEST:
                xmlFile = XMLUtil.ECG_WAVE_XML_SAVE_PATH + caseRecord.getStudyUID();
                break;
            case TYPE_CAREWELL:
                xmlFile = XMLUtil.ECG_WAVE_XML_SAVE_PATH + XMLUtil.getXmlFilePath(
                        caseRecord.getStudyUID());
                break;
            case TYPE_HQXY:
                xmlFile = XMLUtil.ECG_WAVE_XML_SAVE_PATH + caseRecord.getStudyUID();
                break;
        }
        return xmlFile;
    }

    /**
     * Converts one device source XML for a case. The steps run in order: create the study folder,
     * read the source with getXmlData2, add SexCode, TimeLow and TimeHigh, write the study-style
     * XML and the annotated ECG XML into the folder, and copy the source beside them under a
     * device-type name. A failure at any step stops before the copy. The case record needs a study
     * UID and a non-null create time.
     */
    public static void dealXml(CaseRecord caseRecord, String srcPath) throws Exception {
        try {
            String filePath = XMLUtil.ECG_WAVE_XML_SAVE_PATH + caseRecord.getStudyUID();
            File file = new File(filePath);
            // mkdirs also creates the save folder if it is missing. Both generated files and the
            // copied source end up in this one folder.
            if (!file.exists()) {
                file.mkdirs();
            }

            String xmlPath = filePath + "/" + XMLUtil.getXmlFilePath(caseRecord.getStudyUID());
            String aecgXmlPath = filePath + "/" + XMLUtil.getAecgXmlFilePath(caseRecord.getStudyUID());
            // getXmlData2 fills every key it knows and uses an empty string for missing tags, so
            // map.get for those keys, including Ch0, does not return null.
            Map<String, String> map = getXmlData2(srcPath);
            // For the AECG file: the patient's sex, and the study time, one millisecond per sample
            map.put("SexCode", caseRecord.getPatientGender() == 1 ? "M" : "F");
            long studyTime = caseRecord.getCreateTime().getTime();
            // Both times use the pattern yyyyMMddHHmmss, so they keep whole seconds only. For
            // example, a create time of 12:00:00.500 with 10000 samples in Ch0 gives 120000 and
            // 120010 as the last six digits.
            map.put("TimeLow", DateUtil.transformDateTime(new Date(studyTime), "yyyyMMddHHmmss"));
            // Ch0 is trimmed and split on runs of whitespace, so the token count is the sample
            // count. An empty Ch0 still yields one token and adds 1 ms.
            map.put("TimeHigh", DateUtil.transformDateTime(
                    new Date(studyTime + map.get("Ch0").trim().split("\\s+").length), "yyyyMMddHHmmss"));

            // Both writers read the same map and do not depend on each other, but both must finish
            // before the source is copied.
            writeXml(xmlPath, map);
            writeAECGXml(aecgXmlPath, map);

            //把源文件保存
            FileUtils.copy(srcPath, getDeviceTypeXmlFilePath(caseRecord));
        } catch (Exception e) {
            // Files already written before a failure stay on disk. Rethrowing passes the failure
            // to the caller after it is logged.
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Builds the element tree for the study-style output from the map made by getXmlData2. Most
     * elements are created empty so the file has the full element set. Text goes only into
     * Diagnosis and thirteen measurement elements, taken from keys EcgResult, PR, QRS, Pd, QT,
     * QTc, SV1, SV2, RV5, RV6, PAxis, QRSAxis, TAxis and HeartRate, plus three fixed values.
     * Children must be added in output order, since serialize writes them in list order.
     */
    private static NormalElement createXMLElement(Map<String, String> data) {
        NormalElement root = new NormalElement("root");
        NormalElement PCECG_Basic_DataModel_UdmPatient = new NormalElement("PCECG.Basic.DataModel.UdmPatient");
        NormalElement FirstName = new NormalElement("FirstName");
        PCECG_Basic_DataModel_UdmPatient.addChild(FirstName);
        NormalElement LastName = new NormalElement("LastName");
        PCECG_Basic_DataModel_UdmPatient.addChild(LastName);
        NormalElement SexCode = new NormalElement("SexCode");
        PCECG_Basic_DataModel_UdmPatient.addChild(SexCode);
        NormalElement Sex = new NormalElement("Sex");
        PCECG_Basic_DataModel_UdmPatient.addChild(Sex);
        NormalElement BirthDate = new NormalElement("BirthDate");
        PCECG_Basic_DataModel_UdmPatient.addChild(BirthDate);
        NormalElement RaceCode = new NormalElement("RaceCode");
        PCECG_Basic_DataModel_UdmPatient.addChild(RaceCode);
        NormalElement Race = new NormalElement("Race");
        PCECG_Basic_DataModel_UdmPatient.addChild(Race);
        NormalElement checkIdentityCard = new NormalElement("checkIdentityCard");
        PCECG_Basic_DataModel_UdmPatient.addChild(checkIdentityCard);
        // Each section is attached to root after its children are added. The order of the addChild
        // calls on root fixes the section order in the file.
        root.addChild(PCECG_Basic_DataModel_UdmPatient);

        NormalElement PCECG_Basic_DataModel_UdmStudy = new NormalElement("PCECG.Basic.DataModel.UdmStudy");
        NormalElement StudyUID = new NormalElement("StudyUID");
        PCECG_Basic_DataModel_UdmStudy.addChild(StudyUID);
        NormalElement StudyID = new NormalElement("StudyID");
        PCECG_Basic_DataModel_UdmStudy.addChild(StudyID);
        NormalElement StudyStatus = new NormalElement("StudyStatus");
        PCECG_Basic_DataModel_UdmStudy.addChild(StudyStatus);
        NormalElement RequestID = new NormalElement("RequestID");
        PCECG_Basic_DataModel_UdmStudy.addChild(RequestID);
        NormalElement RequestDepartment = new NormalElement("RequestDepartment");
        PCECG_Basic_DataModel_UdmStudy.addChild(RequestDepartment);
        NormalElement RequestPhysician = new NormalElement("RequestPhysician");
        PCECG_Basic_DataModel_UdmStudy.addChild(RequestPhysician);
        NormalElement RequestDatetime = new NormalElement("RequestDatetime");
        PCECG_Basic_DataModel_UdmStudy.addChild(RequestDatetime);
        NormalElement RegisterDatetime = new NormalElement("RegisterDatetime");
        PCECG_Basic_DataModel_UdmStudy.addChild(RegisterDatetime);
        NormalElement PatientSource = new NormalElement("PatientSource");
        PCECG_Basic_DataModel_UdmStudy.addChild(PatientSource);
        NormalElement PatientSourceID = new NormalElement("PatientSourceID");
        PCECG_Basic_DataModel_UdmStudy.addChild(PatientSourceID);
        NormalElement StudyType = new NormalElement("StudyType");
        PCECG_Basic_DataModel_UdmStudy.addChild(StudyType);
        NormalElement StudyItem = new NormalElement("StudyItem");
        PCECG_Basic_DataModel_UdmStudy.addChild(StudyItem);
        NormalElement StudyDevice = new NormalElement("StudyDevice");
        PCECG_Basic_DataModel_UdmStudy.addChild(StudyDevice);
        NormalElement StudyDepartment = new NormalElement("StudyDepartment");
        PCECG_Basic_DataModel_UdmStudy.addChild(StudyDepartment);
        NormalElement StudyPhysician = new NormalElement("StudyPhysician");
        PCECG_Basic_DataModel_UdmStudy.addChild(StudyPhysician);
        NormalElement StudyDatetime = new NormalElement("StudyDatetime");
        PCECG_Basic_DataModel_UdmStudy.addChild(StudyDatetime);
        NormalElement Diagnostician = new NormalElement("Diagnostician");
        PCECG_Basic_DataModel_UdmStudy.addChild(Diagnostician);
        NormalElement Diagnosis = new NormalElement("Diagnosis");
        // The diagnosis text comes from the source's EcgResult element. A null value, as from a
        // map without that key, leaves the element empty because serialize skips null content.
        Diagnosis.setContent(data.get("EcgResult"));
        PCECG_Basic_DataModel_UdmStudy.addChild(Diagnosis);
        NormalElement DiagnoseDatetime = new NormalElement("DiagnoseDatetime");
        PCECG_Basic_DataModel_UdmStudy.addChild(DiagnoseDatetime);
        NormalElement Age = new NormalElement("Age");
        PCECG_Basic_DataModel_UdmStudy.addChild(Age);
        NormalElement AgeUnit = new NormalElement("AgeUnit");
        PCECG_Basic_DataModel_UdmStudy.addChild(AgeUnit);
        NormalElement AgeUnitCode = new NormalElement("AgeUnitCode");
        PCECG_Basic_DataModel_UdmStudy.addChild(AgeUnitCode);
        NormalElement PatientHeight = new NormalElement("PatientHeight");
        PCECG_Basic_DataModel_UdmStudy.addChild(PatientHeight);
        NormalElement PatientWeight = new NormalElement("PatientWeight");
        PCECG_Basic_DataModel_UdmStudy.addChild(PatientWeight);
        NormalElement PatientSystolic = new NormalElement("PatientSystolic");
        PCECG_Basic_DataModel_UdmStudy.addChild(PatientSystolic);
        NormalElement PatientDiastolic = new NormalElement("PatientDiastolic");
        PCECG_Basic_DataModel_UdmStudy.addChild(PatientDiastolic);
        NormalElement PatientMean = new NormalElement("PatientMean");
        PCECG_Basic_DataModel_UdmStudy.addChild(PatientMean);
        NormalElement PatientDrug = new NormalElement("PatientDrug");
        PCECG_Basic_DataModel_UdmStudy.addChild(PatientDrug);
        NormalElement UsePacemaker = new NormalElement("UsePacemaker");
        PCECG_Basic_DataModel_UdmStudy.addChild(UsePacemaker);
        NormalElement Ward = new NormalElement("Ward");
        PCECG_Basic_DataModel_UdmStudy.addChild(Ward);
        NormalElement SickbedNo = new NormalElement("SickbedNo");
        PCECG_Basic_DataModel_UdmStudy.addChild(SickbedNo);
        NormalElement AccessionNumber = new NormalElement("AccessionNumber");
        PCECG_Basic_DataModel_UdmStudy.addChild(AccessionNumber);
        NormalElement VetClass = new NormalElement("VetClass");
        PCECG_Basic_DataModel_UdmStudy.addChild(VetClass);
        NormalElement Flag = new NormalElement("Flag");
        PCECG_Basic_DataModel_UdmStudy.addChild(Flag);
        NormalElement Trait = new NormalElement("Trait");
        PCECG_Basic_DataModel_UdmStudy.addChild(Trait);
        NormalElement Language = new NormalElement("Language");
        PCECG_Basic_DataModel_UdmStudy.addChild(Language);
        NormalElement LeadOff = new NormalElement("LeadOff");
        PCECG_Basic_DataModel_UdmStudy.addChild(LeadOff);
        NormalElement Acquiretype = new NormalElement("Acquiretype");
        PCECG_Basic_DataModel_UdmStudy.addChild(Acquiretype);
        NormalElement PrintStatus = new NormalElement("PrintStatus");
        PCECG_Basic_DataModel_UdmStudy.addChild(PrintStatus);
        NormalElement StudySource = new NormalElement("StudySource");
        PCECG_Basic_DataModel_UdmStudy.addChild(StudySource);
        NormalElement SendStatus = new NormalElement("SendStatus");
        PCECG_Basic_DataModel_UdmStudy.addChild(SendStatus);
        root.addChild(PCECG_Basic_DataModel_UdmStudy);

        NormalElement PCECG_Basic_DataModel_UdmSeries = new NormalElement("PCECG.Basic.DataModel.UdmSeries");
        NormalElement SeriesUID = new NormalElement("SeriesUID");
        PCECG_Basic_DataModel_UdmSeries.addChild(SeriesUID);
        root.addChild(PCECG_Basic_DataModel_UdmSeries);

        NormalElement PCECG_Basic_DataModel_UdmWaveform = new NormalElement("PCECG.Basic.DataModel.UdmWaveform");
        NormalElement InstanceUID = new NormalElement("InstanceUID");
        PCECG_Basic_DataModel_UdmWaveform.addChild(InstanceUID);
        NormalElement HighFilter = new NormalElement("HighFilter");
        PCECG_Basic_DataModel_UdmWaveform.addChild(HighFilter);
        NormalElement LowFilter = new NormalElement("LowFilter");
        PCECG_Basic_DataModel_UdmWaveform.addChild(LowFilter);
        NormalElement NotchFilter = new NormalElement("NotchFilter");
        PCECG_Basic_DataModel_UdmWaveform.addChild(NotchFilter);
        NormalElement MuscleFilter = new NormalElement("MuscleFilter");
        PCECG_Basic_DataModel_UdmWaveform.addChild(MuscleFilter);
        NormalElement SamplingMode = new NormalElement("SamplingMode");
        PCECG_Basic_DataModel_UdmWaveform.addChild(SamplingMode);
        NormalElement ChannelLabelStandard = new NormalElement("ChannelLabelStandard");
        PCECG_Basic_DataModel_UdmWaveform.addChild(ChannelLabelStandard);
        NormalElement WaveformCRC = new NormalElement("WaveformCRC");
        PCECG_Basic_DataModel_UdmWaveform.addChild(WaveformCRC);
        root.addChild(PCECG_Basic_DataModel_UdmWaveform);

        NormalElement PCECG_Basic_DataModel_UdmECGMeasurements = new NormalElement("PCECG.Basic.DataModel.UdmECGMeasurements");
        NormalElement StandardDifference = new NormalElement("StandardDifference");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(StandardDifference);
        NormalElement VariabilityCoefficient = new NormalElement("VariabilityCoefficient");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(VariabilityCoefficient);
        NormalElement SumHeartRate = new NormalElement("SumHeartRate");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(SumHeartRate);
        NormalElement AtrialPrematureBeats = new NormalElement("AtrialPrematureBeats");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(AtrialPrematureBeats);
        NormalElement VentricularPrematureBeats = new NormalElement("VentricularPrematureBeats");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(VentricularPrematureBeats);
        NormalElement ComputerDiagnosisIndex = new NormalElement("ComputerDiagnosisIndex");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(ComputerDiagnosisIndex);
        NormalElement ComputerDiagnosisText = new NormalElement("ComputerDiagnosisText");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(ComputerDiagnosisText);
        NormalElement RR = new NormalElement("RR");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(RR);
        NormalElement PR = new NormalElement("PR");
        // Measurement values are copied as raw text with no parsing or unit change, so whatever
        // the source holds appears here unchanged.
        PR.setContent(data.get("PR"));
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(PR);
        NormalElement QRS = new NormalElement("QRS");
        QRS.setContent(data.get("QRS"));
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(QRS);
        NormalElement Pd = new NormalElement("Pd");
        // Pd reads the map's Pd key, which getXmlData2 fills from the source's PWidth element.
        Pd.setContent(data.get("Pd"));
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(Pd);
        NormalElement Td = new NormalElement("Td");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(Td);
        NormalElement QT = new NormalElement("QT");
        QT.setContent(data.get("QT"));
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(QT);
        NormalElement SV = new NormalElement("SV");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(SV);
        NormalElement RV = new NormalElement("RV");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(RV);
        NormalElement QTc = new NormalElement("QTc");
        QTc.setContent(data.get("QTc"));
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(QTc);
        NormalElement QTDis = new NormalElement("QTDis");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(QTDis);
        NormalElement RV1 = new NormalElement("RV1");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(RV1);
        NormalElement SV1 = new NormalElement("SV1");
        SV1.setContent(data.get("SV1"));
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(SV1);
        NormalElement SV2 = new NormalElement("SV2");
        SV2.setContent(data.get("SV2"));
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(SV2);
        NormalElement RV5 = new NormalElement("RV5");
        RV5.setContent(data.get("RV5"));
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(RV5);
        NormalElement RV6 = new NormalElement("RV6");
        RV6.setContent(data.get("RV6"));
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(RV6);
        NormalElement SV5 = new NormalElement("SV5");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(SV5);
        NormalElement PtfV1 = new NormalElement("PtfV1");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(PtfV1);
        NormalElement Axis_P = new NormalElement("Axis_P");
        // Map keys differ from element names here: PAxis, QRSAxis and TAxis feed Axis_P, Axis_QRS
        // and Axis_T, and HeartRate feeds ModelMeanHeart below.
        Axis_P.setContent(data.get("PAxis"));
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(Axis_P);
        NormalElement Axis_QRS = new NormalElement("Axis_QRS");
        Axis_QRS.setContent(data.get("QRSAxis"));
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(Axis_QRS);
        NormalElement Axis_T = new NormalElement("Axis_T");
        Axis_T.setContent(data.get("TAxis"));
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(Axis_T);
        NormalElement ModelMeanHeart = new NormalElement("ModelMeanHeart");
        ModelMeanHeart.setContent(data.get("HeartRate"));
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(ModelMeanHeart);
        NormalElement MaxHeart = new NormalElement("MaxHeart");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(MaxHeart);
        NormalElement MinHeart = new NormalElement("MinHeart");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(MinHeart);
        NormalElement nRR = new NormalElement("nRR");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(nRR);
        NormalElement nQRSb = new NormalElement("nQRSb");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(nQRSb);
        NormalElement nWidth = new NormalElement("nWidth");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(nWidth);
        NormalElement lFeaturePos = new NormalElement("lFeaturePos");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(lFeaturePos);
        NormalElement lMainFeaturePos = new NormalElement("lMainFeaturePos");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(lMainFeaturePos);
        NormalElement Lead_Pa1 = new NormalElement("Lead_Pa1");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(Lead_Pa1);
        NormalElement Lead_Pa2 = new NormalElement("Lead_Pa2");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(Lead_Pa2);
        NormalElement Lead_Qa = new NormalElement("Lead_Qa");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(Lead_Qa);
        NormalElement Lead_Ra1 = new NormalElement("Lead_Ra1");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(Lead_Ra1);
        NormalElement Lead_Ra2 = new NormalElement("Lead_Ra2");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(Lead_Ra2);
        NormalElement Lead_Sa1 = new NormalElement("Lead_Sa1");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(Lead_Sa1);
        NormalElement Lead_Sa2 = new NormalElement("Lead_Sa2");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(Lead_Sa2);
        NormalElement Lead_Ta1 = new NormalElement("Lead_Ta1");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(Lead_Ta1);
        NormalElement Lead_Ta2 = new NormalElement("Lead_Ta2");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(Lead_Ta2);
        NormalElement Lead_Pd = new NormalElement("Lead_Pd");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(Lead_Pd);
        NormalElement Lead_Qd = new NormalElement("Lead_Qd");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(Lead_Qd);
        NormalElement Lead_Rd1 = new NormalElement("Lead_Rd1");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(Lead_Rd1);
        NormalElement Lead_Rd2 = new NormalElement("Lead_Rd2");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(Lead_Rd2);
        NormalElement Lead_Sd1 = new NormalElement("Lead_Sd1");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(Lead_Sd1);
        NormalElement Lead_Sd2 = new NormalElement("Lead_Sd2");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(Lead_Sd2);
        NormalElement Lead_Td = new NormalElement("Lead_Td");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(Lead_Td);
        NormalElement Lead_PR = new NormalElement("Lead_PR");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(Lead_PR);
        NormalElement Lead_QT = new NormalElement("Lead_QT");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(Lead_QT);
        NormalElement Lead_QRS = new NormalElement("Lead_QRS");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(Lead_QRS);
        NormalElement Lead_VAT = new NormalElement("Lead_VAT");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(Lead_VAT);
        NormalElement Lead_STJ = new NormalElement("Lead_STJ");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(Lead_STJ);
        NormalElement Lead_STM = new NormalElement("Lead_STM");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(Lead_STM);
        NormalElement Lead_STE = new NormalElement("Lead_STE");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(Lead_STE);
        NormalElement Lead_ST1 = new NormalElement("Lead_ST1");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(Lead_ST1);
        NormalElement Lead_ST2 = new NormalElement("Lead_ST2");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(Lead_ST2);
        NormalElement Lead_ST3 = new NormalElement("Lead_ST3");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(Lead_ST3);
        NormalElement Lead_ST20 = new NormalElement("Lead_ST20");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(Lead_ST20);
        NormalElement Lead_ST40 = new NormalElement("Lead_ST40");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(Lead_ST40);
        NormalElement Lead_ST60 = new NormalElement("Lead_ST60");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(Lead_ST60);
        NormalElement Lead_ST80 = new NormalElement("Lead_ST80");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(Lead_ST80);
        NormalElement Lead_nRNotch = new NormalElement("Lead_nRNotch");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(Lead_nRNotch);
        NormalElement Lead_Delta = new NormalElement("Lead_Delta");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(Lead_Delta);
        NormalElement Lead_RRa = new NormalElement("Lead_RRa");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(Lead_RRa);
        NormalElement Lead_RRd = new NormalElement("Lead_RRd");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(Lead_RRd);
        NormalElement Lead_FVT = new NormalElement("Lead_FVT");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(Lead_FVT);
        NormalElement Lead_FLG = new NormalElement("Lead_FLG");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(Lead_FLG);
        NormalElement Lead_Ua = new NormalElement("Lead_Ua");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(Lead_Ua);
        NormalElement Lead_Ud = new NormalElement("Lead_Ud");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(Lead_Ud);
        NormalElement Lead_QRStype = new NormalElement("Lead_QRStype");
        PCECG_Basic_DataModel_UdmECGMeasurements.addChild(Lead_QRStype);
        root.addChild(PCECG_Basic_DataModel_UdmECGMeasurements);

        NormalElement PCECG_Basic_DataModel_UdmEquipment = new NormalElement("PCECG.Basic.DataModel.UdmEquipment");
        NormalElement Manufacturer = new NormalElement("Manufacturer");
        PCECG_Basic_DataModel_UdmEquipment.addChild(Manufacturer);
        NormalElement InstitutionName = new NormalElement("InstitutionName");
        PCECG_Basic_DataModel_UdmEquipment.addChild(InstitutionName);
        NormalElement InstitutionAddress = new NormalElement("InstitutionAddress");
        PCECG_Basic_DataModel_UdmEquipment.addChild(InstitutionAddress);
        NormalElement ManufacturerModelName = new NormalElement("ManufacturerModelName");
        PCECG_Basic_DataModel_UdmEquipment.addChild(ManufacturerModelName);
        NormalElement DeviceSerialNumber = new NormalElement("DeviceSerialNumber");
        PCECG_Basic_DataModel_UdmEquipment.addChild(DeviceSerialNumber);
        NormalElement SoftwareVersions = new NormalElement("SoftwareVersions");
        PCECG_Basic_DataModel_UdmEquipment.addChild(SoftwareVersions);
        root.addChild(PCECG_Basic_DataModel_UdmEquipment);

        NormalElement PCECG_Basic_DataModel_UdmLeads = new NormalElement("PCECG.Basic.DataModel.UdmLeads");
        NormalElement LeadsCount = new NormalElement("LeadsCount");
        PCECG_Basic_DataModel_UdmLeads.addChild(LeadsCount);
        NormalElement RhythmSamplesPerSecond = new NormalElement("RhythmSamplesPerSecond");
        PCECG_Basic_DataModel_UdmLeads.addChild(RhythmSamplesPerSecond);
        NormalElement RhythmSamplesPeriod = new NormalElement("RhythmSamplesPeriod");
        // This tree uses fixed values 5000 for the period and 1 for RhythmAVM, which differ from
        // the 10000 and 2.68 written by the CaseRecord writer.
        RhythmSamplesPeriod.setContent("5000");
        PCECG_Basic_DataModel_UdmLeads.addChild(RhythmSamplesPeriod);
        NormalElement RhythmSamplesCountPerLead = new NormalElement("RhythmSamplesCountPerLead");
        PCECG_Basic_DataModel_UdmLeads.addChild(RhythmSamplesCountPerLead);
        NormalElement RhythmSamplesBitsAllocated = new NormalElement("RhythmSamplesBitsAllocated");
        PCECG_Basic_DataModel_UdmLeads.addChild(RhythmSamplesBitsAllocated);
        NormalElement RhythmSamplesBitsStored = new NormalElement("RhythmSamplesBitsStored");
        PCECG_Basic_DataModel_UdmLeads.addChild(RhythmSamplesBitsStored);
        NormalElement RhythmAVM = new NormalElement("RhythmAVM");
        RhythmAVM.setContent("1");
        PCECG_Basic_DataModel_UdmLeads.addChild(RhythmAVM);
        NormalElement MaxRhythm = new NormalElement("MaxRhythm");
        PCECG_Basic_DataModel_UdmLeads.addChild(MaxRhythm);
        NormalElement MinRhythm = new NormalElement("MinRhythm");
        PCECG_Basic_DataModel_UdmLeads.addChild(MinRhythm);
        NormalElement Item = new NormalElement("Item");
        PCECG_Basic_DataModel_UdmLeads.addChild(Item);
        root.addChild(PCECG_Basic_DataModel_UdmLeads);

        NormalElement PCECG_Basic_Persistent_UptWaveform = new NormalElement("PCECG.Basic.Persistent.UptWaveform");
        NormalElement LeadsName = new NormalElement("LeadsName");
        PCECG_Basic_Persistent_UptWaveform.addChild(LeadsName);
        // WaveformData gets no text in this tree; the lead samples go only into the annotated ECG
        // file.
        NormalElement WaveformData = new NormalElement("WaveformData");
        PCECG_Basic_Persistent_UptWaveform.addChild(WaveformData);
        NormalElement ModelsData = new NormalElement("ModelsData");
        PCECG_Basic_Persistent_UptWaveform.addChild(ModelsData);
        // XInterval is attached to root itself, not to the waveform section. Because it is added
        // first, it is written just before that section.
        NormalElement XInterval = new NormalElement("XInterval");
        XInterval.setContent("1.9");
        root.addChild(XInterval);
        root.addChild(PCECG_Basic_Persistent_UptWaveform);

        return root;
    }

    /**
     * Builds an HL7 v3 AnnotatedECG tree from the same map. The tree holds one RHYTHM series whose
     * sequence set contains a time sequence starting at TimeLow with a 0.0010 s step, plus one
     * sequence per lead whose digits come from a Ch key. Only TimeLow, TimeHigh, SexCode and Ch0
     * to Ch11 come from the map; every other value is a literal or an empty string. Attribute maps
     * are HashMaps, so attributes are written in hash order, not in the order of the put calls.
     */
    private static NormalElement createAECGXMLElement(Map<String, String> data) {
        // The root is created with no namespace argument. Its default namespace reaches the file
        // only as the xmlns attribute below.
        NormalElement AnnotatedECG = new NormalElement("AnnotatedECG");
        Map<String, String> AnnotatedECGProperties = new HashMap<String, String>();
        AnnotatedECGProperties.put("classCode", "OBS");
        AnnotatedECGProperties.put("type", "Observation");
        // Namespace declarations are stored as ordinary attributes. serialize passes each key
        // whole as the attribute name with an empty namespace, so xmlns and the prefixed names are
        // written exactly as given here.
        AnnotatedECGProperties.put("xmlns", "urn:hl7-org:v3");
        AnnotatedECGProperties.put("xmlns:voc", "urn:hl7-org:v3/voc");
        AnnotatedECGProperties.put("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        AnnotatedECGProperties.put("xsi:schemaLocation", "urn:hl7-org:v3 PORT_MT020001.xsd");
        AnnotatedECG.setProperties(AnnotatedECGProperties);

        NormalElement id = new NormalElement("id");
        Map<String, String> idProperties = new HashMap<String, String>();
        idProperties.put("displayable", "false");
        idProperties.put("extension", "");
        // The same id root literal is used for every id element in this tree. Each has an empty
        // extension except the trial subject's.
        idProperties.put("root", "1.3.6.1.4.1.22366.1102");
        id.setProperties(idProperties);
        AnnotatedECG.addChild(id);

        NormalElement annotatedEcgCode = new NormalElement("code");
        Map<String, String> annotatedEcgCodeProperties = new HashMap<String, String>();
        annotatedEcgCodeProperties.put("code", "93000");
        annotatedEcgCodeProperties.put("codeSystem", "2.16.840.1.113883.6.12");
        annotatedEcgCodeProperties.put("codeSystemName", "CPT-4");
        annotatedEcgCodeProperties.put("displayName", "Electrocardiogram");
        annotatedEcgCode.setProperties(annotatedEcgCodeProperties);
        AnnotatedECG.addChild(annotatedEcgCode);

        // The outer effective time runs from TimeLow, inclusive, to TimeHigh, exclusive, the range
        // dealXml computes from the create time and the Ch0 sample count. The series below repeats
        // the same pair.
        NormalElement effectiveTime = new NormalElement("effectiveTime");
        {
            NormalElement low = new NormalElement("low");
            Map<String, String> lowProperties = new HashMap<String, String>();
            lowProperties.put("inclusive", "true");
            lowProperties.put("value", data.get("TimeLow"));
            low.setProperties(lowProperties);
            effectiveTime.addChild(low);
            NormalElement high = new NormalElement("high");
            Map<String, String> highProperties = new HashMap<String, String>();
            highProperties.put("inclusive", "false");
            highProperties.put("value", data.get("TimeHigh"));
            high.setProperties(highProperties);
            effectiveTime.addChild(high);
        }
        AnnotatedECG.addChild(effectiveTime);

        // componentOf holds the timepoint event: an empty code, empty effective times, a performer
        // with no name, and the subject assignment, which holds the only record data in this
        // branch, the gender code.
        NormalElement componentOf = new NormalElement("componentOf");
        {
            NormalElement timepointEvent = new NormalElement("timepointEvent");
            Map<String, String> timepointEventProperties = new HashMap<String, String>();
            timepointEventProperties.put("classCode", "CTTEVENT");
            timepointEvent.setProperties(timepointEventProperties);
            {
                NormalElement timepointEventCode = new NormalElement("code");
                Map<String, String> timepointEventCodeProperties = new HashMap<String, String>();
                timepointEventCodeProperties.put("code", "");
                timepointEventCodeProperties.put("codeSystem", "");
                timepointEventCode.setProperties(timepointEventCodeProperties);
                timepointEvent.addChild(timepointEventCode);
            }
            {
                NormalElement timepointEventEffectiveTime = new NormalElement("effectiveTime");
                {
                    NormalElement low = new NormalElement("low");
                    Map<String, String> lowProperties = new HashMap<String, String>();
                    lowProperties.put("inclusive", "true");
                    lowProperties.put("value", "");
                    low.setProperties(lowProperties);
                    timepointEventEffectiveTime.addChild(low);
                }
                {
                    NormalElement high = new NormalElement("high");
                    Map<String, String> highProperties = new HashMap<String, String>();
                    highProperties.put("inclusive", "false");
                    highProperties.put("value", "");
                    high.setProperties(highProperties);
                    timepointEventEffectiveTime.addChild(high);
                }
                timepointEvent.addChild(timepointEventEffectiveTime);
            }
            {
                // The performer branch holds only an id and an empty person name.
                NormalElement performer = new NormalElement("performer");
                Map<String, String> performerProperties = new HashMap<String, String>();
                performerProperties.put("typeCode", "PRF");
                performer.setProperties(performerProperties);
                {
                    NormalElement studyEventPerformer = new NormalElement("studyEventPerformer");
                    Map<String, String> studyEventPerformerProperties = new HashMap<String, String>();
                    studyEventPerformerProperties.put("classCode", "ASSIGNED");
                    studyEventPerformer.setProperties(studyEventPerformerProperties);
                    {
                        NormalElement performerId = new NormalElement("id");
                        Map<String, String> performerIdProperties = new HashMap<String, String>();
                        performerIdProperties.put("displayable", "false");
                        performerIdProperties.put("extension", "");
                        performerIdProperties.put("root", "1.3.6.1.4.1.22366.1102");
                        performerId.setProperties(performerIdProperties);
                        studyEventPerformer.addChild(performerId);
                    }
                    {
                        NormalElement assignedPerson = new NormalElement("assignedPerson");
                        Map<String, String> assignedPersonProperties = new HashMap<String, String>();
                        assignedPersonProperties.put("classCode", "PSN");
                        assignedPerson.setProperties(assignedPersonProperties);
                        {
                            NormalElement name = new NormalElement("name");
                            assignedPerson.addChild(name);
                        }
                        studyEventPerformer.addChild(assignedPerson);
                    }
                    performer.addChild(studyEventPerformer);
                }
                timepointEvent.addChild(performer);
            }
            {
                // An inner element named componentOf, under the timepoint event, holds the trial
                // subject assignment. It is a separate node from the outer componentOf built
                // above.
                NormalElement subjectComponentOf = new NormalElement("componentOf");
                {
                    NormalElement subjectAssignment = new NormalElement("subjectAssignment");
                    Map<String, String> subjectAssignmentProperties = new HashMap<String, String>();
                    subjectAssignmentProperties.put("classCode", "CLNTRL");
                    subjectAssignment.setProperties(subjectAssignmentProperties);
                    {
                        NormalElement subject = new NormalElement("subject");
                        Map<String, String> subjectProperties = new HashMap<String, String>();
                        subjectProperties.put("typeCode", "SBJ");
                        subject.setProperties(subjectProperties);
                        {
                            NormalElement trialSubject = new NormalElement("trialSubject");
                            Map<String, String> trialSubjectProperties = new HashMap<String, String>();
                            trialSubjectProperties.put("classCode", "RESBJ");
                            trialSubject.setProperties(trialSubjectProperties);
                            {
                                NormalElement subjectId = new NormalElement("id");
                                Map<String, String> subjectIdProperties = new HashMap<String, String>();
                                subjectIdProperties.put("displayable", "true");
                                // The subject id carries a fixed extension literal, not a value
                                // from the record, so every file has the same subject id.
                                subjectIdProperties.put("extension", "1509160941");
                                subjectIdProperties.put("root", "1.3.6.1.4.1.22366.1102");
                                subjectId.setProperties(subjectIdProperties);
                                trialSubject.addChild(subjectId);
                            }
                            {
                                NormalElement subjectDemographicPerson = new NormalElement("subjectDemographicPerson");
                                Map<String, String> subjectDemographicPersonProperties = new HashMap<String, String>();
                                subjectDemographicPersonProperties.put("classCode", "PSN");
                                subjectDemographicPerson.setProperties(subjectDemographicPersonProperties);
                                {
                                    NormalElement name = new NormalElement("name");
                                    name.setContent("");
                                    subjectDemographicPerson.addChild(name);
                                }
                                {
                                    NormalElement administrativeGenderCode = new NormalElement("administrativeGenderCode");
                                    Map<String, String> administrativeGenderCodeProperties = new HashMap<String, String>();
                                    // The gender code is the M or F that dealXml put in the map.
                                    // Any other value, including a missing one, gets the display
                                    // name Female.
                                    administrativeGenderCodeProperties.put("code", data.get("SexCode"));
                                    administrativeGenderCodeProperties.put("codeSystem", "2.16.840.1.113883.5.1");
                                    administrativeGenderCodeProperties.put("codeSystemName", "AdministrativeGender");
                                    administrativeGenderCodeProperties.put("displayName", "M".equals(data.get("SexCode")) ? "Male" : "Female");
                                    administrativeGenderCode.setProperties(administrativeGenderCodeProperties);
                                    subjectDemographicPerson.addChild(administrativeGenderCode);
                                }
                                {
                                    // Birth time is written as an empty element; no birth date is
                                    // passed in.
                                    NormalElement birthTime = new NormalElement("birthTime");
                                    subjectDemographicPerson.addChild(birthTime);
                                }
                                {
                                    NormalElement raceCode = new NormalElement("raceCode");
                                    Map<String, String> raceCodeProperties = new HashMap<String, String>();
                                    // Race is always written as the same coded value with display
                                    // name OtherRace; no race data is read.
                                    raceCodeProperties.put("code", "2131-1");
                                    raceCodeProperties.put("codeSystem", "2.16.840.1.113883.5.104");
                                    raceCodeProperties.put("codeSystemName", "Race");
                                    raceCodeProperties.put("displayName", "OtherRace");
                                    raceCode.setProperties(raceCodeProperties);
                                    subjectDemographicPerson.addChild(raceCode);
                                }
                                trialSubject.addChild(subjectDemographicPerson);
                            }
                            subject.addChild(trialSubject);
                        }
                        subjectAssignment.addChild(subject);
                    }
                    subjectComponentOf.addChild(subjectAssignment);
                }
                timepointEvent.addChild(subjectComponentOf);
            }
            componentOf.addChild(timepointEvent);
        }
        AnnotatedECG.addChild(componentOf);

        NormalElement location = new NormalElement("location");
        {
            // The testing site holds only an id and empty name and address elements.
            NormalElement testingSite = new NormalElement("testingSite");
            {
                NormalElement testingSiteId = new NormalElement("id");
                Map<String, String> testingSiteIdProperties = new HashMap<String, String>();
                testingSiteIdProperties.put("displayable", "false");
                testingSiteIdProperties.put("extension", "");
                testingSiteIdProperties.put("root", "1.3.6.1.4.1.22366.1102");
                testingSiteId.setProperties(testingSiteIdProperties);
                testingSite.addChild(testingSiteId);
            }
            {
                NormalElement testingLocation = new NormalElement("location");
                {
                    NormalElement name = new NormalElement("name");
                    testingLocation.addChild(name);
                }
                {
                    NormalElement addr = new NormalElement("addr");
                    testingLocation.addChild(addr);
                }
                testingSite.addChild(testingLocation);
            }
            location.addChild(testingSite);
        }
        AnnotatedECG.addChild(location);

        NormalElement component = new NormalElement("component");
        {
            NormalElement series = new NormalElement("series");
            Map<String, String> seriesProperties = new HashMap<String, String>();
            seriesProperties.put("classCode", "OBSSER");
            series.setProperties(seriesProperties);
            {
                NormalElement seriesId = new NormalElement("id");
                Map<String, String> seriesIdProperties = new HashMap<String, String>();
                seriesIdProperties.put("displayable", "false");
                seriesIdProperties.put("extension", "");
                seriesIdProperties.put("root", "1.3.6.1.4.1.22366.1102");
                seriesId.setProperties(seriesIdProperties);
                series.addChild(seriesId);
            }
            {
                NormalElement seriesCode = new NormalElement("code");
                Map<String, String> seriesCodeProperties = new HashMap<String, String>();
                // This is the only series. All twelve lead sequences below sit in its single
                // sequence set.
                seriesCodeProperties.put("code", "RHYTHM");
                seriesCodeProperties.put("codeSystem", "MDC");
                seriesCode.setProperties(seriesCodeProperties);
                series.addChild(seriesCode);
            }
            {
                NormalElement seriesEffectiveTime = new NormalElement("effectiveTime");
                {
                    NormalElement low = new NormalElement("low");
                    Map<String, String> lowProperties = new HashMap<String, String>();
                    lowProperties.put("inclusive", "true");
                    lowProperties.put("value", data.get("TimeLow"));
                    low.setProperties(lowProperties);
                    seriesEffectiveTime.addChild(low);
                }
                {
                    NormalElement high = new NormalElement("high");
                    Map<String, String> highProperties = new HashMap<String, String>();
                    highProperties.put("inclusive", "false");
                    highProperties.put("value", data.get("TimeHigh"));
                    high.setProperties(highProperties);
                    seriesEffectiveTime.addChild(high);
                }
                series.addChild(seriesEffectiveTime);
            }
            {
                NormalElement author = new NormalElement("author");
                Map<String, String> authorProperties = new HashMap<String, String>();
                authorProperties.put("typeCode", "AUT");
                author.setProperties(authorProperties);
                {
                    // Device, software and manufacturer names are all empty elements.
                    NormalElement manufacturedProduct = new NormalElement("manufacturedProduct");
                    Map<String, String> manufacturedProductProperties = new HashMap<String, String>();
                    manufacturedProductProperties.put("classCode", "MANU");
                    manufacturedProduct.setProperties(manufacturedProductProperties);
                    {
                        NormalElement manufacturedDevice = new NormalElement("manufacturedDevice");
                        Map<String, String> manufacturedDeviceProperties = new HashMap<String, String>();
                        manufacturedDeviceProperties.put("classCode", "DEV");
                        manufacturedDevice.setProperties(manufacturedDeviceProperties);
                        {
                            NormalElement manufacturerModelName = new NormalElement("manufacturerModelName");
                            manufacturedDevice.addChild(manufacturerModelName);
                        }
                        {
                            NormalElement softwareName = new NormalElement("softwareName");
                            manufacturedDevice.addChild(softwareName);
                        }
                        manufacturedProduct.addChild(manufacturedDevice);
                    }
                    {
                        NormalElement manufacturerOrganization = new NormalElement("manufacturerOrganization");
                        Map<String, String> manufacturerOrganizationProperties = new HashMap<String, String>();
                        manufacturerOrganizationProperties.put("classCode", "ORG");
                        manufacturerOrganization.setProperties(manufacturerOrganizationProperties);
                        {
                            NormalElement manufacturerOrganizationName = new NormalElement("name");
                            manufacturerOrganization.addChild(manufacturerOrganizationName);
                        }
                        manufacturedProduct.addChild(manufacturerOrganization);
                    }
                    author.addChild(manufacturedProduct);
                }
                series.addChild(author);
            }
            {
                NormalElement seriesComponent = new NormalElement("component");
                {
                    // The sequence set lists two control variables, then the time sequence, then
                    // the twelve lead sequences, in that order.
                    NormalElement sequenceSet = new NormalElement("sequenceSet");
                    Map<String, String> sequenceSetProperties = new HashMap<String, String>();
                    sequenceSetProperties.put("classCode", "OBSCOR");
                    sequenceSet.setProperties(sequenceSetProperties);
                    {
                        NormalElement controlVariable = new NormalElement("controlVariable");
                        {
                            // Each filter setting is wrapped in two nested controlVariable
                            // elements. The outer one is the sequence set's child; the inner one
                            // holds the code and the value.
                            NormalElement controlVariableControlVariable = new NormalElement("controlVariable");
                            {
                                NormalElement code = new NormalElement("code");
                                Map<String, String> codeProperties = new HashMap<String, String>();
                                codeProperties.put("code", "HIGHPASS_FILTER");
                                code.setProperties(codeProperties);
                                controlVariableControlVariable.addChild(code);
                            }
                            {
                                NormalElement value = new NormalElement("value");
                                Map<String, String> valueProperties = new HashMap<String, String>();
                                valueProperties.put("unit", "Hz");
                                // The filter values are literals, 100 Hz for HIGHPASS_FILTER and
                                // 50 Hz for AC_FILTER, not values read from the device data.
                                valueProperties.put("value", "100");
                                valueProperties.put("xsi:type", "PQ");
                                value.setProperties(valueProperties);
                                controlVariableControlVariable.addChild(value);
                            }
                            controlVariable.addChild(controlVariableControlVariable);
                        }
                        sequenceSet.addChild(controlVariable);
                    }
                    {
                        NormalElement controlVariable = new NormalElement("controlVariable");
                        {
                            NormalElement controlVariableControlVariable = new NormalElement("controlVariable");
                            {
                                NormalElement code = new NormalElement("code");
                                Map<String, String> codeProperties = new HashMap<String, String>();
                                codeProperties.put("code", "AC_FILTER");
                                code.setProperties(codeProperties);
                                controlVariableControlVariable.addChild(code);
                            }
                            {
                                NormalElement value = new NormalElement("value");
                                Map<String, String> valueProperties = new HashMap<String, String>();
                                valueProperties.put("unit", "Hz");
                                valueProperties.put("value", "50");
                                valueProperties.put("xsi:type", "PQ");
                                value.setProperties(valueProperties);
                                controlVariableControlVariable.addChild(value);
                            }
                            controlVariable.addChild(controlVariableControlVariable);
                        }
                        sequenceSet.addChild(controlVariable);
                    }
                    {
                        NormalElement sequenceSetComponent = new NormalElement("component");
                        {
                            NormalElement sequence = new NormalElement("sequence");
                            {
                                NormalElement code = new NormalElement("code");
                                Map<String, String> codeProperties = new HashMap<String, String>();
                                codeProperties.put("code", "TIME_ABSOLUTE");
                                code.setProperties(codeProperties);
                                sequence.addChild(code);
                            }
                            {
                                // GLIST_TS describes the time axis as a start value and a fixed
                                // step instead of listing every time point.
                                NormalElement value = new NormalElement("value");
                                Map<String, String> valueProperties = new HashMap<String, String>();
                                valueProperties.put("xsi:type", "GLIST_TS");
                                value.setProperties(valueProperties);
                                {
                                    NormalElement head = new NormalElement("head");
                                    Map<String, String> headProperties = new HashMap<String, String>();
                                    // head is the first sample's time, the same TimeLow string
                                    // used for the effective times.
                                    headProperties.put("value", data.get("TimeLow"));
                                    head.setProperties(headProperties);
                                    value.addChild(head);
                                }
                                {
                                    NormalElement increment = new NormalElement("increment");
                                    Map<String, String> incrementProperties = new HashMap<String, String>();
                                    incrementProperties.put("unit", "s");
                                    // A step of 0.0010 s is one sample per millisecond, which
                                    // matches dealXml adding one millisecond per Ch0 sample to get
                                    // TimeHigh. Changing one without the other makes the stated
                                    // time range disagree with the sample count.
                                    incrementProperties.put("value", "0.0010");
                                    increment.setProperties(incrementProperties);
                                    value.addChild(increment);
                                }
                                sequence.addChild(value);
                            }
                            sequenceSetComponent.addChild(sequence);
                        }
                        sequenceSet.addChild(sequenceSetComponent);
                    }
                    {
                        NormalElement sequenceSetComponent = new NormalElement("component");
                        {
                            NormalElement sequence = new NormalElement("sequence");
                            {
                                NormalElement code = new NormalElement("code");
                                Map<String, String> codeProperties = new HashMap<String, String>();
                                codeProperties.put("code", "MDC_ECG_LEAD_I");
                                codeProperties.put("codeSystem", "2.16.840.1.113883.6.24");
                                code.setProperties(codeProperties);
                                sequence.addChild(code);
                            }
                            {
                                NormalElement value = new NormalElement("value");
                                Map<String, String> valueProperties = new HashMap<String, String>();
                                valueProperties.put("xsi:type", "SLIST_PQ");
                                value.setProperties(valueProperties);
                                {
                                    NormalElement origin = new NormalElement("origin");
                                    Map<String, String> originProperties = new HashMap<String, String>();
                                    originProperties.put("unit", "uV");
                                    originProperties.put("value", "0");
                                    origin.setProperties(originProperties);
                                    value.addChild(origin);
                                }
                                {
                                    // In an SLIST_PQ value each sample is origin plus scale times
                                    // the digit, so with origin 0 and scale 2 a digit of 150
                                    // stands for 300 uV. Every lead uses the same origin and
                                    // scale.
                                    NormalElement scale = new NormalElement("scale");
                                    Map<String, String> scaleProperties = new HashMap<String, String>();
                                    scaleProperties.put("unit", "uV");
                                    scaleProperties.put("value", "2");
                                    scale.setProperties(scaleProperties);
                                    value.addChild(scale);
                                }
                                {
                                    NormalElement digits = new NormalElement("digits");
                                    // setDigits normalises the channel text. A null channel leaves
                                    // digits without content.
                                    setDigits(digits, data.get("Ch11"));
                                    value.addChild(digits);
                                }
                                sequence.addChild(value);
                            }
                            sequenceSetComponent.addChild(sequence);
                        }
                        sequenceSet.addChild(sequenceSetComponent);
                    }
                    {
                        NormalElement sequenceSetComponent = new NormalElement("component");
                        {
                            NormalElement sequence = new NormalElement("sequence");
                            {
                                NormalElement code = new NormalElement("code");
                                Map<String, String> codeProperties = new HashMap<String, String>();
                                codeProperties.put("code", "MDC_ECG_LEAD_II");
                                codeProperties.put("codeSystem", "2.16.840.1.113883.6.24");
                                code.setProperties(codeProperties);
                                sequence.addChild(code);
                            }
                            {
                                NormalElement value = new NormalElement("value");
                                Map<String, String> valueProperties = new HashMap<String, String>();
                                valueProperties.put("xsi:type", "SLIST_PQ");
                                value.setProperties(valueProperties);
                                {
                                    NormalElement origin = new NormalElement("origin");
                                    Map<String, String> originProperties = new HashMap<String, String>();
                                    originProperties.put("unit", "uV");
                                    originProperties.put("value", "0");
                                    origin.setProperties(originProperties);
                                    value.addChild(origin);
                                }
                                {
                                    NormalElement scale = new NormalElement("scale");
                                    Map<String, String> scaleProperties = new HashMap<String, String>();
                                    scaleProperties.put("unit", "uV");
                                    scaleProperties.put("value", "2");
                                    scale.setProperties(scaleProperties);
                                    value.addChild(scale);
                                }
                                {
                                    NormalElement digits = new NormalElement("digits");
                                    setDigits(digits, data.get("Ch10"));
                                    value.addChild(digits);
                                }
                                sequence.addChild(value);
                            }
                            sequenceSetComponent.addChild(sequence);
                        }
                        sequenceSet.addChild(sequenceSetComponent);
                    }
                    {
                        NormalElement sequenceSetComponent = new NormalElement("component");
                        {
                            NormalElement sequence = new NormalElement("sequence");
                            {
                                NormalElement code = new NormalElement("code");
                                Map<String, String> codeProperties = new HashMap<String, String>();
                                codeProperties.put("code", "MDC_ECG_LEAD_III");
                                codeProperties.put("codeSystem", "2.16.840.1.113883.6.24");
                                code.setProperties(codeProperties);
                                sequence.addChild(code);
                            }
                            {
                                NormalElement value = new NormalElement("value");
                                Map<String, String> valueProperties = new HashMap<String, String>();
                                valueProperties.put("xsi:type", "SLIST_PQ");
                                value.setProperties(valueProperties);
                                {
                                    NormalElement origin = new NormalElement("origin");
                                    Map<String, String> originProperties = new HashMap<String, String>();
                                    originProperties.put("unit", "uV");
                                    originProperties.put("value", "0");
                                    origin.setProperties(originProperties);
                                    value.addChild(origin);
                                }
                                {
                                    NormalElement scale = new NormalElement("scale");
                                    Map<String, String> scaleProperties = new HashMap<String, String>();
                                    scaleProperties.put("unit", "uV");
                                    scaleProperties.put("value", "2");
                                    scale.setProperties(scaleProperties);
                                    value.addChild(scale);
                                }
                                {
                                    NormalElement digits = new NormalElement("digits");
                                    setDigits(digits, data.get("Ch9"));
                                    value.addChild(digits);
                                }
                                sequence.addChild(value);
                            }
                            sequenceSetComponent.addChild(sequence);
                        }
                        sequenceSet.addChild(sequenceSetComponent);
                    }
                    {
                        NormalElement sequenceSetComponent = new NormalElement("component");
                        {
                            NormalElement sequence = new NormalElement("sequence");
                            {
                                NormalElement code = new NormalElement("code");
                                Map<String, String> codeProperties = new HashMap<String, String>();
                                codeProperties.put("code", "MDC_ECG_LEAD_AVR");
                                codeProperties.put("codeSystem", "2.16.840.1.113883.6.24");
                                code.setProperties(codeProperties);
                                sequence.addChild(code);
                            }
                            {
                                NormalElement value = new NormalElement("value");
                                Map<String, String> valueProperties = new HashMap<String, String>();
                                valueProperties.put("xsi:type", "SLIST_PQ");
                                value.setProperties(valueProperties);
                                {
                                    NormalElement origin = new NormalElement("origin");
                                    Map<String, String> originProperties = new HashMap<String, String>();
                                    originProperties.put("unit", "uV");
                                    originProperties.put("value", "0");
                                    origin.setProperties(originProperties);
                                    value.addChild(origin);
                                }
                                {
                                    NormalElement scale = new NormalElement("scale");
                                    Map<String, String> scaleProperties = new HashMap<String, String>();
                                    scaleProperties.put("unit", "uV");
                                    scaleProperties.put("value", "2");
                                    scale.setProperties(scaleProperties);
                                    value.addChild(scale);
                                }
                                {
                                    NormalElement digits = new NormalElement("digits");
                                    setDigits(digits, data.get("Ch8"));
                                    value.addChild(digits);
                                }
                                sequence.addChild(value);
                            }
                            sequenceSetComponent.addChild(sequence);
                        }
                        sequenceSet.addChild(sequenceSetComponent);
                    }
                    {
                        NormalElement sequenceSetComponent = new NormalElement("component");
                        {
                            NormalElement sequence = new NormalElement("sequence");
                            {
                                NormalElement code = new NormalElement("code");
                                Map<String, String> codeProperties = new HashMap<String, String>();
                                codeProperties.put("code", "MDC_ECG_LEAD_AVL");
                                codeProperties.put("codeSystem", "2.16.840.1.113883.6.24");
                                code.setProperties(codeProperties);
                                sequence.addChild(code);
                            }
                            {
                                NormalElement value = new NormalElement("value");
                                Map<String, String> valueProperties = new HashMap<String, String>();
                                valueProperties.put("xsi:type", "SLIST_PQ");
                                value.setProperties(valueProperties);
                                {
                                    NormalElement origin = new NormalElement("origin");
                                    Map<String, String> originProperties = new HashMap<String, String>();
                                    originProperties.put("unit", "uV");
                                    originProperties.put("value", "0");
                                    origin.setProperties(originProperties);
                                    value.addChild(origin);
                                }
                                {
                                    NormalElement scale = new NormalElement("scale");
                                    Map<String, String> scaleProperties = new HashMap<String, String>();
                                    scaleProperties.put("unit", "uV");
                                    scaleProperties.put("value", "2");
                                    scale.setProperties(scaleProperties);
                                    value.addChild(scale);
                                }
                                {
                                    NormalElement digits = new NormalElement("digits");
                                    setDigits(digits, data.get("Ch7"));
                                    value.addChild(digits);
                                }
                                sequence.addChild(value);
                            }
                            sequenceSetComponent.addChild(sequence);
                        }
                        sequenceSet.addChild(sequenceSetComponent);
                    }
                    {
                        NormalElement sequenceSetComponent = new NormalElement("component");
                        {
                            NormalElement sequence = new NormalElement("sequence");
                            {
                                NormalElement code = new NormalElement("code");
                                Map<String, String> codeProperties = new HashMap<String, String>();
                                codeProperties.put("code", "MDC_ECG_LEAD_AVF");
                                codeProperties.put("codeSystem", "2.16.840.1.113883.6.24");
                                code.setProperties(codeProperties);
                                sequence.addChild(code);
                            }
                            {
                                NormalElement value = new NormalElement("value");
                                Map<String, String> valueProperties = new HashMap<String, String>();
                                valueProperties.put("xsi:type", "SLIST_PQ");
                                value.setProperties(valueProperties);
                                {
                                    NormalElement origin = new NormalElement("origin");
                                    Map<String, String> originProperties = new HashMap<String, String>();
                                    originProperties.put("unit", "uV");
                                    originProperties.put("value", "0");
                                    origin.setProperties(originProperties);
                                    value.addChild(origin);
                                }
                                {
                                    NormalElement scale = new NormalElement("scale");
                                    Map<String, String> scaleProperties = new HashMap<String, String>();
                                    scaleProperties.put("unit", "uV");
                                    scaleProperties.put("value", "2");
                                    scale.setProperties(scaleProperties);
                                    value.addChild(scale);
                                }
                                {
                                    NormalElement digits = new NormalElement("digits");
                                    setDigits(digits, data.get("Ch6"));
                                    value.addChild(digits);
                                }
                                sequence.addChild(value);
                            }
                            sequenceSetComponent.addChild(sequence);
                        }
                        sequenceSet.addChild(sequenceSetComponent);
                    }
                    {
                        NormalElement sequenceSetComponent = new NormalElement("component");
                        {
                            NormalElement sequence = new NormalElement("sequence");
                            {
                                NormalElement code = new NormalElement("code");
                                Map<String, String> codeProperties = new HashMap<String, String>();
                                codeProperties.put("code", "MDC_ECG_LEAD_V1");
                                codeProperties.put("codeSystem", "2.16.840.1.113883.6.24");
                                code.setProperties(codeProperties);
                                sequence.addChild(code);
                            }
                            {
                                NormalElement value = new NormalElement("value");
                                Map<String, String> valueProperties = new HashMap<String, String>();
                                valueProperties.put("xsi:type", "SLIST_PQ");
                                value.setProperties(valueProperties);
                                {
                                    NormalElement origin = new NormalElement("origin");
                                    Map<String, String> originProperties = new HashMap<String, String>();
                                    originProperties.put("unit", "uV");
                                    originProperties.put("value", "0");
                                    origin.setProperties(originProperties);
                                    value.addChild(origin);
                                }
                                {
                                    NormalElement scale = new NormalElement("scale");
                                    Map<String, String> scaleProperties = new HashMap<String, String>();
                                    scaleProperties.put("unit", "uV");
                                    scaleProperties.put("value", "2");
                                    scale.setProperties(scaleProperties);
                                    value.addChild(scale);
                                }
                                {
                                    NormalElement digits = new NormalElement("digits");
                                    setDigits(digits, data.get("Ch5"));
                                    value.addChild(digits);
                                }
                                sequence.addChild(value);
                            }
                            sequenceSetComponent.addChild(sequence);
                        }
                        sequenceSet.addChild(sequenceSetComponent);
                    }
                    {
                        NormalElement sequenceSetComponent = new NormalElement("component");
                        {
                            NormalElement sequence = new NormalElement("sequence");
                            {
                                NormalElement code = new NormalElement("code");
                                Map<String, String> codeProperties = new HashMap<String, String>();
                                codeProperties.put("code", "MDC_ECG_LEAD_V2");
                                codeProperties.put("codeSystem", "2.16.840.1.113883.6.24");
                                code.setProperties(codeProperties);
                                sequence.addChild(code);
                            }
                            {
                                NormalElement value = new NormalElement("value");
                                Map<String, String> valueProperties = new HashMap<String, String>();
                                valueProperties.put("xsi:type", "SLIST_PQ");
                                value.setProperties(valueProperties);
                                {
                                    NormalElement origin = new NormalElement("origin");
                                    Map<String, String> originProperties = new HashMap<String, String>();
                                    originProperties.put("unit", "uV");
                                    originProperties.put("value", "0");
                                    origin.setProperties(originProperties);
                                    value.addChild(origin);
                                }
                                {
                                    NormalElement scale = new NormalElement("scale");
                                    Map<String, String> scaleProperties = new HashMap<String, String>();
                                    scaleProperties.put("unit", "uV");
                                    scaleProperties.put("value", "2");
                                    scale.setProperties(scaleProperties);
                                    value.addChild(scale);
                                }
                                {
                                    NormalElement digits = new NormalElement("digits");
                                    setDigits(digits, data.get("Ch4"));
                                    value.addChild(digits);
                                }
                                sequence.addChild(value);
                            }
                            sequenceSetComponent.addChild(sequence);
                        }
                        sequenceSet.addChild(sequenceSetComponent);
                    }
                    {
                        NormalElement sequenceSetComponent = new NormalElement("component");
                        {
                            NormalElement sequence = new NormalElement("sequence");
                            {
                                NormalElement code = new NormalElement("code");
                                Map<String, String> codeProperties = new HashMap<String, String>();
                                codeProperties.put("code", "MDC_ECG_LEAD_V3");
                                codeProperties.put("codeSystem", "2.16.840.1.113883.6.24");
                                code.setProperties(codeProperties);
                                sequence.addChild(code);
                            }
                            {
                                NormalElement value = new NormalElement("value");
                                Map<String, String> valueProperties = new HashMap<String, String>();
                                valueProperties.put("xsi:type", "SLIST_PQ");
                                value.setProperties(valueProperties);
                                {
                                    NormalElement origin = new NormalElement("origin");
                                    Map<String, String> originProperties = new HashMap<String, String>();
                                    originProperties.put("unit", "uV");
                                    originProperties.put("value", "0");
                                    origin.setProperties(originProperties);
                                    value.addChild(origin);
                                }
                                {
                                    NormalElement scale = new NormalElement("scale");
                                    Map<String, String> scaleProperties = new HashMap<String, String>();
                                    scaleProperties.put("unit", "uV");
                                    scaleProperties.put("value", "2");
                                    scale.setProperties(scaleProperties);
                                    value.addChild(scale);
                                }
                                {
                                    NormalElement digits = new NormalElement("digits");
                                    setDigits(digits, data.get("Ch3"));
                                    value.addChild(digits);
                                }
                                sequence.addChild(value);
                            }
                            sequenceSetComponent.addChild(sequence);
                        }
                        sequenceSet.addChild(sequenceSetComponent);
                    }
                    {
                        NormalElement sequenceSetComponent = new NormalElement("component");
                        {
                            NormalElement sequence = new NormalElement("sequence");
                            {
                                NormalElement code = new NormalElement("code");
                                Map<String, String> codeProperties = new HashMap<String, String>();
                                codeProperties.put("code", "MDC_ECG_LEAD_V4");
                                codeProperties.put("codeSystem", "2.16.840.1.113883.6.24");
                                code.setProperties(codeProperties);
                                sequence.addChild(code);
                            }
                            {
                                NormalElement value = new NormalElement("value");
                                Map<String, String> valueProperties = new HashMap<String, String>();
                                valueProperties.put("xsi:type", "SLIST_PQ");
                                value.setProperties(valueProperties);
                                {
                                    NormalElement origin = new NormalElement("origin");
                                    Map<String, String> originProperties = new HashMap<String, String>();
                                    originProperties.put("unit", "uV");
                                    originProperties.put("value", "0");
                                    origin.setProperties(originProperties);
                                    value.addChild(origin);
                                }
                                {
                                    NormalElement scale = new NormalElement("scale");
                                    Map<String, String> scaleProperties = new HashMap<String, String>();
                                    scaleProperties.put("unit", "uV");
                                    scaleProperties.put("value", "2");
                                    scale.setProperties(scaleProperties);
                                    value.addChild(scale);
                                }
                                {
                                    NormalElement digits = new NormalElement("digits");
                                    setDigits(digits, data.get("Ch2"));
                                    value.addChild(digits);
                                }
                                sequence.addChild(value);
                            }
                            sequenceSetComponent.addChild(sequence);
                        }
                        sequenceSet.addChild(sequenceSetComponent);
                    }
                    {
                        NormalElement sequenceSetComponent = new NormalElement("component");
                        {
                            NormalElement sequence = new NormalElement("sequence");
                            {
                                NormalElement code = new NormalElement("code");
                                Map<String, String> codeProperties = new HashMap<String, String>();
                                codeProperties.put("code", "MDC_ECG_LEAD_V5");
                                codeProperties.put("codeSystem", "2.16.840.1.113883.6.24");
                                code.setProperties(codeProperties);
                                sequence.addChild(code);
                            }
                            {
                                NormalElement value = new NormalElement("value");
                                Map<String, String> valueProperties = new HashMap<String, String>();
                                valueProperties.put("xsi:type", "SLIST_PQ");
                                value.setProperties(valueProperties);
                                {
                                    NormalElement origin = new NormalElement("origin");
                                    Map<String, String> originProperties = new HashMap<String, String>();
                                    originProperties.put("unit", "uV");
                                    originProperties.put("value", "0");
                                    origin.setProperties(originProperties);
                                    value.addChild(origin);
                                }
                                {
                                    NormalElement scale = new NormalElement("scale");
                                    Map<String, String> scaleProperties = new HashMap<String, String>();
                                    scaleProperties.put("unit", "uV");
                                    scaleProperties.put("value", "2");
                                    scale.setProperties(scaleProperties);
                                    value.addChild(scale);
                                }
                                {
                                    NormalElement digits = new NormalElement("digits");
                                    setDigits(digits, data.get("Ch1"));
                                    value.addChild(digits);
                                }
                                sequence.addChild(value);
                            }
                            sequenceSetComponent.addChild(sequence);
                        }
                        sequenceSet.addChild(sequenceSetComponent);
                    }
                    {
                        NormalElement sequenceSetComponent = new NormalElement("component");
                        {
                            NormalElement sequence = new NormalElement("sequence");
                            {
                                NormalElement code = new NormalElement("code");
                                Map<String, String> codeProperties = new HashMap<String, String>();
                                codeProperties.put("code", "MDC_ECG_LEAD_V6");
                                codeProperties.put("codeSystem", "2.16.840.1.113883.6.24");
                                code.setProperties(codeProperties);
                                sequence.addChild(code);
                            }
                            {
                                NormalElement value = new NormalElement("value");
                                Map<String, String> valueProperties = new HashMap<String, String>();
                                valueProperties.put("xsi:type", "SLIST_PQ");
                                value.setProperties(valueProperties);
                                {
                                    NormalElement origin = new NormalElement("origin");
                                    Map<String, String> originProperties = new HashMap<String, String>();
                                    originProperties.put("unit", "uV");
                                    originProperties.put("value", "0");
                                    origin.setProperties(originProperties);
                                    value.addChild(origin);
                                }
                                {
                                    NormalElement scale = new NormalElement("scale");
                                    Map<String, String> scaleProperties = new HashMap<String, String>();
                                    scaleProperties.put("unit", "uV");
                                    scaleProperties.put("value", "2");
                                    scale.setProperties(scaleProperties);
                                    value.addChild(scale);
                                }
                                {
                                    NormalElement digits = new NormalElement("digits");
                                    // V6 reads Ch0, the channel dealXml counts for TimeHigh, so
                                    // the stated time range matches this lead's length.
                                    setDigits(digits, data.get("Ch0"));
                                    value.addChild(digits);
                                }
                                sequence.addChild(value);
                            }
                            sequenceSetComponent.addChild(sequence);
                        }
                        sequenceSet.addChild(sequenceSetComponent);
                    }
                    seriesComponent.addChild(sequenceSet);
                }
                series.addChild(seriesComponent);
            }
            {
                // The annotation block is an empty template. Its code, value type and boundary
                // times are empty strings; only the code system and class literals are filled in.
                NormalElement subjectOf = new NormalElement("subjectOf");
                {
                    NormalElement annotation = new NormalElement("annotation");
                    Map<String, String> annotationProperties = new HashMap<String, String>();
                    annotationProperties.put("classCode", "OBS");
                    annotation.setProperties(annotationProperties);
                    {
                        NormalElement annotationCode = new NormalElement("code");
                        Map<String, String> annotationCodeProperties = new HashMap<String, String>();
                        annotationCodeProperties.put("code", "");
                        annotationCodeProperties.put("codeSystem", "MDC");
                        annotationCode.setProperties(annotationCodeProperties);
                        annotation.addChild(annotationCode);
                    }
                    {
                        NormalElement annotationValue = new NormalElement("value");
                        Map<String, String> annotationValueProperties = new HashMap<String, String>();
                        annotationValueProperties.put("code", "");
                        annotationValueProperties.put("codeSystem", "MDC");
                        annotationValueProperties.put("xsi:type", "");
                        annotationValue.setProperties(annotationValueProperties);
                        annotation.addChild(annotationValue);
                    }
                    {
                        NormalElement support = new NormalElement("support");
                        {
                            NormalElement supportingRoi = new NormalElement("supportingROI");
                            Map<String, String> supportingRoiProperties = new HashMap<String, String>();
                            supportingRoiProperties.put("classCode", "SPRT");
                            supportingRoi.setProperties(supportingRoiProperties);
                            {
                                NormalElement supportingRoiCode = new NormalElement("code");
                                Map<String, String> supportingRoiCodeProperties = new HashMap<String, String>();
                                supportingRoiCodeProperties.put("code", "");
                                supportingRoiCode.setProperties(supportingRoiCodeProperties);
                                supportingRoi.addChild(supportingRoiCode);
                            }
                            {
                                NormalElement supportingRoiComponent = new NormalElement("component");
                                {
                                    NormalElement boundary = new NormalElement("boundary");
                                    Map<String, String> boundaryProperties = new HashMap<String, String>();
                                    boundaryProperties.put("classCode", "OBS");
                                    boundary.setProperties(boundaryProperties);
                                    {
                                        NormalElement boundaryCode = new NormalElement("code");
                                        Map<String, String> boundaryCodeProperties = new HashMap<String, String>();
                                        boundaryCodeProperties.put("code", "");
                                        boundaryCode.setProperties(boundaryCodeProperties);
                                        boundary.addChild(boundaryCode);
                                    }
                                    {
                                        NormalElement boundaryValue = new NormalElement("value");
                                        // addProperty creates the attribute map on first use, so
                                        // this element needs no separate HashMap, unlike its
                                        // siblings.
                                        boundaryValue.addProperty("xsi:type", "IVL_TS");
                                        {
                                            NormalElement boundaryValueLow = new NormalElement("low");
                                            Map<String, String> boundaryValueLowProperties = new HashMap<String, String>();
                                            boundaryValueLowProperties.put("value", "");
                                            boundaryValueLow.setProperties(boundaryValueLowProperties);
                                            boundaryValue.addChild(boundaryValueLow);
                                        }
                                        {
                                            NormalElement boundaryValueHigh = new NormalElement("high");
                                            Map<String, String> boundaryValueHighProperties = new HashMap<String, String>();
                                            boundaryValueHighProperties.put("value", "");
                                            boundaryValueHigh.setProperties(boundaryValueHighProperties);
                                            boundaryValue.addChild(boundaryValueHigh);
                                        }
                                        boundary.addChild(boundaryValue);
                                    }
                                    supportingRoiComponent.addChild(boundary);
                                }
                                supportingRoi.addChild(supportingRoiComponent);
                            }
                            support.addChild(supportingRoi);
                        }
                        annotation.addChild(support);
                    }
                    subjectOf.addChild(annotation);
                }
                series.addChild(subjectOf);
            }
            component.addChild(series);
        }
        AnnotatedECG.addChild(component);

        return AnnotatedECG;
    }

    /**
     * Cleans a channel's sample text before it becomes the digits content. Newlines are deleted
     * outright, not turned into spaces, each pair of spaces becomes one, and the text is split on
     * single spaces and rejoined with one space after every piece. For example, 10, two spaces,
     * -4, one space, 7 becomes 10 -4 7 with a trailing space. Null input leaves the element's
     * content unchanged.
     */
    public static void setDigits(NormalElement normalElement, String data) {
        if (data != null) {
            StringBuffer temp = new StringBuffer();
            // Each replaceAll is one left-to-right pass over non-overlapping matches, so three
            // spaces in a row shrink to two, not one. The split then yields an empty piece, which
            // the loop rejoins as a double space.
            String dig = data.replaceAll("\n", "").replaceAll("  ", " ");
            String[] dig_arr = dig.split(" ");
            for (String s : dig_arr) {
                temp.append(s + " ");
            }
            normalElement.setContent(temp.toString());
        }
    }

    /**
     * Pull-parser reader for the source format that returns raw text by element name. It collects
     * the listed measurement and result names, plus any element whose name starts with Ch and is
     * shorter than five characters. Unlike getXmlData2, it adds no key for an absent tag, does not
     * read PWidth, RV6 or SV2, and keeps the last value when a name repeats, because put
     * overwrites.
     */
    public static Map<String, String> getXmlData(String path) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        FileInputStream fis = new FileInputStream(path);
        XmlPullParser pullParser = Xml.newPullParser();
        pullParser.setInput(fis, "UTF-8");
        int eventType = pullParser.getEventType();

        // Same loop shape as readXml, but with an else-if chain, so each start tag matches at most
        // one branch.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ("HeartRate".equals(pullParser.getName())) {
                        map.put("HeartRate", pullParser.nextText());
                    } else if ("PAxis".equals(pullParser.getName())) {
                        map.put("PAxis", pullParser.nextText());
                    } else if ("QRSAxis".equals(pullParser.getName())) {
                        map.put("QRSAxis", pullParser.nextText());
                    } else if ("TAxis".equals(pullParser.getName())) {
                        map.put("TAxis", pullParser.nextText());
                    } else if ("PR".equals(pullParser.getName())) {
                        map.put("PR", pullParser.nextText());
                    } else if ("QRS".equals(pullParser.getName())) {
                        map.put("QRS", pullParser.nextText());
                    } else if ("QT".equals(pullParser.getName())) {
                        map.put("QT", pullParser.nextText());
                    } else if ("QTc".equals(pullParser.getName())) {
                        map.put("QTc", pullParser.nextText());
                    } else if ("RV5".equals(pullParser.getName())) {
                        map.put("RV5", pullParser.nextText());
                    } else if ("SV1".equals(pullParser.getName())) {
                        map.put("SV1", pullParser.nextText());
                    } else if ("EcgResult".equals(pullParser.getName())) {
                        map.put("EcgResult", pullParser.nextText());
                    } else if (pullParser.getName().startsWith("Ch") && pullParser.getName().length() < 5) {
                        map.put(pullParser.getName(), pullParser.nextText());
                    }
                    break;
            }
            eventType = pullParser.next();
        }
        return map;
    }

    /**
     * DOM reader used by dealXml. It parses the whole file, then takes the text of the first
     * element with each wanted name anywhere below the root, and uses an empty string when a name
     * is absent. It always fills Ch0 to Ch11 and fourteen fixed keys, renaming PWidth to Pd, so
     * any parsable file gives the same 26 keys.
     */
    public static Map<String, String> getXmlData2(String path) throws Exception {
        Map<String, String> map = new HashMap<String, String>();

        FileInputStream fis = new FileInputStream(path);
        DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
        // 不展开实体引用
        dbfactory.setExpandEntityReferences(false);
        DocumentBuilder db = dbfactory.newDocumentBuilder();
        // parse loads the whole document into memory, so every channel's text is held both in the
        // DOM and in the map until the method returns.
        Document doc = db.parse(fis);

        Element root = doc.getDocumentElement();
        // Twelve channels, Ch0 to Ch11. createAECGXMLElement expects exactly these keys for its
        // twelve leads.
        for (int i = 0; i < 12; i++) {
            String key = "Ch" + i;
            map.put(key, XMLUtil.getElementVal(root, "Ch" + i));
        }
        map.put("HeartRate", XMLUtil.getElementVal(root, "HeartRate"));
        map.put("PAxis", XMLUtil.getElementVal(root, "PAxis"));
        map.put("QRSAxis", XMLUtil.getElementVal(root, "QRSAxis"));
        map.put("TAxis", XMLUtil.getElementVal(root, "TAxis"));
        // The source's PWidth is stored under Pd, the key createXMLElement reads for its Pd
        // element.
        map.put("Pd", XMLUtil.getElementVal(root, "PWidth"));
        map.put("PR", XMLUtil.getElementVal(root, "PR"));
        map.put("QRS", XMLUtil.getElementVal(root, "QRS"));
        map.put("QT", XMLUtil.getElementVal(root, "QT"));
        map.put("QTc", XMLUtil.getElementVal(root, "QTc"));
        map.put("RV5", XMLUtil.getElementVal(root, "RV5"));
        map.put("SV1", XMLUtil.getElementVal(root, "SV1"));
        map.put("RV6", XMLUtil.getElementVal(root, "RV6"));
        map.put("SV2", XMLUtil.getElementVal(root, "SV2"));
        // EcgResult becomes the Diagnosis text in createXMLElement.
        map.put("EcgResult", XMLUtil.getElementVal(root, "EcgResult"));
        return map;
    }

    /**
     * getElementsByTagName searches all descendants in document order, so the first match is used
     * even if the name appears again deeper in the tree. getTextContent joins the text of that
     * element and all its descendants. A missing tag gives an empty string, never null.
     */
    public static String getElementVal(Element element, String name) {
        NodeList nl = element.getElementsByTagName(name);
        if (nl != null && nl.getLength() > 0) {
            return nl.item(0).getTextContent();
        }
        return "";
    }

    /**
     * Writes the study-style file from the source map. The tree from createXMLElement is built
     * fully in memory and then streamed out by serialize. As with the other writer, path needs a
     * parent directory, and an existing file is overwritten.
     */
    public static void writeXml(String path, Map<String, String> map) throws Exception {
        File file = new File(path);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream fos = new FileOutputStream(file);
        XmlSerializer xmlSerializer = Xml.newSerializer();
        xmlSerializer.setOutput(fos, "UTF-8");
        xmlSerializer.startDocument("UTF-8", true);
        serialize(xmlSerializer, createXMLElement(map));
        xmlSerializer.endDocument();
        xmlSerializer.flush();
        fos.close();
    }

    /**
     * Same steps as writeXml(String, Map) with the annotated ECG tree; the two methods differ only
     * in the builder they call.
     */
    public static void writeAECGXml(String path, Map<String, String> map) throws Exception {
        File file = new File(path);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream fos = new FileOutputStream(file);
        XmlSerializer xmlSerializer = Xml.newSerializer();
        xmlSerializer.setOutput(fos, "UTF-8");
        xmlSerializer.startDocument("UTF-8", true);
        serialize(xmlSerializer, createAECGXMLElement(map));
        xmlSerializer.endDocument();
        xmlSerializer.flush();
        fos.close();
    }

    /**
     * Writes a NormalElement tree in document order without recursion. Each stack entry holds an
     * element and a state: 1 means its start is not yet written, 0 means its end is pending. On
     * state 1 the start tag, attributes and text are written, the children are pushed last to
     * first, and the entry flips to 0 while staying under them. On state 0 the end tag is written
     * and the entry is popped. For root with children A and B, the output is root start, A start,
     * A end, B start, B end, root end.
     */
    public static void serialize(XmlSerializer xmlSerializer, NormalElement normalElement) throws IOException {
        Stack<ElementState> stack = new Stack<>();
        stack.push(new ElementState(normalElement, 1));
        while (stack.size() > 0) {
            // peek, not pop: the entry must stay on the stack so its end tag can be written after
            // its children.
            ElementState normalElementState = stack.peek();
            // A null child entry is dropped without output, so a null added with addChild writes
            // nothing instead of failing.
            if(normalElementState.getNormalElement() == null){
                stack.pop();
                continue;
            }
            switch (normalElementState.getState()) {
                case 0:
                    // The end tag takes its namespace and name from the same element object as the
                    // start tag, so the pair matches.
                    xmlSerializer.endTag(normalElementState.getNormalElement().getNamespace(), normalElementState.getNormalElement().getName());
                    stack.pop();
                    break;
                case 1:
                    xmlSerializer.startTag(normalElementState.getNormalElement().getNamespace(), normalElementState.getNormalElement().getName());
                    // Attributes follow the map's key iteration order, which for the HashMaps
                    // built in this class is unspecified. The empty-string namespace writes plain
                    // attribute names.
                    if (normalElementState.getNormalElement().getProperties() != null) {
                        for (String key : normalElementState.getNormalElement().getProperties().keySet()) {
                            xmlSerializer.attribute("", key, normalElementState.getNormalElement().getProperties().get(key));
                        }
                    }
                    // Text is written before any child, so an element with both content and
                    // children has its text first. Null content writes nothing.
                    if (normalElementState.getNormalElement().getContent() != null) {
                        xmlSerializer.text(normalElementState.getNormalElement().getContent());
                    }
                    if (normalElementState.getNormalElement().getChildren() != null && normalElementState.getNormalElement().getChildren().size() > 0) {
                        // Pushing from the last index down puts the first child on top of the
                        // stack, so children come out in list order.
                        for (int i = normalElementState.getNormalElement().getChildren().size() - 1; i >= 0; i--) {
                            stack.push(new ElementState(normalElementState.getNormalElement().getChildren().get(i), 1));
                        }
                    }
                    // The entry is changed in place, not pushed again. It stays below its children
                    // and is reached again only after all of them are popped.
                    normalElementState.setState(0);
                    break;
            }
        }
    }

    /**
     * Path for the copied source file: inside the study folder, named by the study UID, the device
     * type's tag and .xml. For a UID abc and a tag t, the result is the save path followed by
     * abc/abc.t.xml.
     */
    private static String getDeviceTypeXmlFilePath(CaseRecord caseRecord) {
        String studyFolder = ECG_WAVE_XML_SAVE_PATH + caseRecord.getStudyUID();
        return studyFolder + "/" + caseRecord.getStudyUID() + "." + DeviceType.tag(caseRecord.getDeviceType()) + ".xml";
    }

    /**
     * Mutable tree node that stages output for serialize: a name, an optional namespace, text
     * content, an attribute map and a child list. The map and list passed to the setters are
     * stored as given, so later changes to them show up in the output. The add methods create them
     * on first use.
     */
    static class NormalElement {
        /**
         * Null unless set. Every element built in this class leaves it null, which serialize
         * passes on as no namespace.
         */
        String namespace;
        String name;
        /**
         * Text written after the start tag and before any children; null means no text.
         */
        String content;
        /**
         * Attribute name to value; null until setProperties or addProperty runs.
         */
        Map<String, String> properties;
        /**
         * Children in output order; null until the first addChild.
         */
        List<NormalElement> children;

        NormalElement() {
        }

        /**
         * Sets only the name. Content, attributes and children stay null until set, and serialize
         * accepts all three as null.
         */
        NormalElement(String name) {
            this.name = name;
        }

        String getNamespace() {
            return namespace;
        }

        void setNamespace(String namespace) {
            this.namespace = namespace;
        }

        String getName() {
            return name;
        }

        void setName(String name) {
            this.name = name;
        }

        String getContent() {
            return content;
        }

        void setContent(String content) {
            this.content = content;
        }

        Map<String, String> getProperties() {
            return properties;
        }

        void setProperties(Map<String, String> properties) {
            this.properties = properties;
        }

        List<NormalElement> getChildren() {
            return children;
        }

        void setChildren(List<NormalElement> children) {
            this.children = children;
        }

        /**
         * Creates the list lazily, so a childless element keeps children null, which serialize
         * treats like an empty list.
         */
        void addChild(NormalElement n) {
            if (children == null) {
                children = new ArrayList<>();
            }
            children.add(n);
        }

        /**
         * Adds or replaces one attribute and creates the map on first use. A map given earlier to
         * setProperties is changed in place.
         */
        void addProperty(String key, String value) {
            if (properties == null) {
                properties = new HashMap<>();
            }
            properties.put(key, value);
        }
    }

    /**
     * Stack entry for serialize that pairs an element with which of its tags comes next. Only the
     * state changes after creation, going from 1 to 0 exactly once.
     */
    static class ElementState {
        NormalElement normalElement;
        int state; //0 结束元素 1 开始元素

        ElementState(NormalElement normalElement, int state) {
            this.normalElement = normalElement;
            this.state = state;
        }

        NormalElement getNormalElement() {
            return normalElement;
        }

        int getState() {
            return state;
        }

        /**
         * Called by serialize after the start tag and children are handled, so the next visit to
         * this entry writes the end tag.
         */
        void setState(int state) {
            this.state = state;
        }
    }
}
