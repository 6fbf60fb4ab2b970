// Part of the stand-in servers (see StubServer): three weeks of content around today, for Israel
// and abroad, with the PDFs, recordings and images they name written into the bucket folder.
package stubserver;

import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter;
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Builds six fixed weeks (last, this and next week, each for Israel and abroad) keyed by Sunday
 * date and place, and writes every PDF, WAV and PNG they name under the bucket folder as it goes.
 * The lookup methods then answer from those six weeks by posted date, Hebrew date or instant, and
 * dedication and configuration build their maps from them.
 */
public class Content {
    private static final TimeZone JERUSALEM = TimeZone.getTimeZone("Asia/Jerusalem");
    private static final String[] DAILY = {"chumash", "tanya", "yomyom", "rambam_1", "rambam_3", "seferm"};

    private final File bucket;
    private final String baseUrl;
    /** Weeks by Sunday date ("2026-12-13") and place ("il" or "us"). */
    private final Map<String, Map<String, Object>> weeks = new LinkedHashMap<>();

    Content(File bucket, String baseUrl) throws IOException {
        this.bucket = bucket;
        this.baseUrl = baseUrl;
        for (int week = -1; week <= 1; week++) {
            for (boolean israel : new boolean[]{true, false}) {
                Calendar sunday = sundayOfWeek(week);
                weeks.put(day(sunday) + (israel ? "/il" : "/us"), buildWeek(sunday, israel));
            }
        }
        for (int i = 1; i <= 31; i++) pdf("tehilim/" + i + ".pdf", "Tehilim, day " + i + " of the month");
        for (String name : new String[]{"chumash", "tanya", "dvarmalchus"}) wav("files/audio/" + name + ".wav");
        png("files/cover.png", 0x1b3f94);
        png("files/advertise.png", 0xe68a14);
        png("files/dedication.png", 0x2c3136);
    }

    public File getBucket() {
        return bucket;
    }

    static String isoDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static String day(Calendar calendar) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(JERUSALEM);
        return format.format(calendar.getTime());
    }

    private static Calendar sundayOfWeek(int weekOffset) {
        Calendar calendar = Calendar.getInstance(JERUSALEM, Locale.US);
        // Day of week minus SUNDAY is days since Sunday: on a Wednesday (4) with offset 1 this
        // adds 7 - 3 = 4 days. The time of day is kept.
        calendar.add(Calendar.DATE, 7 * weekOffset - (calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
        return calendar;
    }

    /** The Hebrew date of a day as the app shows it, without its punctuation. */
    private static String hebrewDate(Calendar calendar) {
        HebrewDateFormatter formatter = new HebrewDateFormatter();
        formatter.setHebrewFormat(true);
        JewishCalendar jewish = new JewishCalendar();
        jewish.setDate(calendar);
        return formatter.format(jewish).replace("׳", "").replace("\"", "").replace("״", "").replace("'", "");
    }

    private Map<String, Object> buildWeek(Calendar sunday, boolean israel) throws IOException {
        String date = day(sunday);
        String place = israel ? "il" : "us";
        String folder = date + "/" + place + "/";
        Calendar saturday = (Calendar) sunday.clone();
        saturday.add(Calendar.DATE, 6);
        JewishCalendar shabbat = new JewishCalendar();
        shabbat.setInIsrael(israel);
        shabbat.setDate(saturday);
        HebrewDateFormatter formatter = new HebrewDateFormatter();
        formatter.setHebrewFormat(true);
        String parasha = formatter.formatParsha(shabbat);
        if (parasha.isEmpty()) parasha = "חג";

        Map<String, Object> content = new LinkedHashMap<>();
        Map<String, Object> records = new LinkedHashMap<>();
        content.put("dvarMalchus", pdf(folder + "dvarmalchus.pdf", "Dvar Malchus, week of " + date + " (" + place + ")"));
        records.put("dvarMalchus", baseUrl + "/files/audio/dvarmalchus.wav");
        for (String subject : DAILY) {
            for (int d = 1; d <= 7; d++) {
                String name = subject.replace("_", "") + d;
                String text = subject + ", day " + d + " of the week of " + date + " (" + place + ")";
                if (subject.equals("tanya")) {
                    content.put("tanya_" + d, pdf(folder + "tanyaregular" + d + ".pdf", text + ", with explanation"));
                    pdf(folder + "tanyaregularNoBiur" + d + ".pdf", text + ", without explanation");
                } else {
                    content.put(subject + "_" + d, pdf(folder + name + ".pdf", text));
                }
            }
        }
        for (int d = 1; d <= 7; d++) {
            records.put("chumash_" + d, baseUrl + "/files/audio/chumash.wav");
            records.put("tanya_" + d, baseUrl + "/files/audio/tanya.wav");
        }
        List<String> daily = new ArrayList<>();
        for (int d = 1; d <= 6; d++) daily.add(pdf(folder + "halacha" + d + ".pdf", "Daily halacha, day " + d + " of " + date));
        daily.add("");
        Map<String, Object> dailyExtra = new LinkedHashMap<>();
        dailyExtra.put("subject", "הלכה יומית");
        dailyExtra.put("type", "daily");
        dailyExtra.put("position", "3");
        dailyExtra.put("text_color", "#2e7d32");
        dailyExtra.put("arr", daily);
        Map<String, Object> singleExtra = new LinkedHashMap<>();
        singleExtra.put("subject", "שיעור שבועי");
        singleExtra.put("type", "single");
        singleExtra.put("position", "1");
        singleExtra.put("text_color", "#1b3f94");
        singleExtra.put("url", pdf(folder + "shiur.pdf", "Weekly lesson of " + date));

        Map<String, Object> week = new LinkedHashMap<>();
        week.put("_id", date + "-" + place);
        week.put("title", "דבר מלכות פרשת " + parasha);
        week.put("sunday_date", date);
        week.put("content", content);
        week.put("records", records);
        week.put("extras", Arrays.asList(dailyExtra, singleExtra));
        return week;
    }

    /** The week whose Sunday is the date the app posts ("yyyy-MM-dd'T'HH:mm'Z'"). */
    List<Map<String, Object>> weeksStarting(String postedDate, boolean israel) {
        Map<String, Object> week = postedDate == null ? null
                : weeks.get(postedDate.substring(0, 10) + (israel ? "/il" : "/us"));
        return week == null ? Collections.emptyList() : Collections.singletonList(week);
    }

    /** The dedication of the week holding the day of that Hebrew date, or null. */
    Map<String, Object> dedicationForHebrewDate(String hebrewDate) {
        for (Map<String, Object> week : weeks.values()) {
            Calendar day = sundayOf(week);
            // The day advances after each check, so Sunday through Saturday are tried.
            for (int d = 0; d < 7; d++, day.add(Calendar.DATE, 1)) {
                if (hebrewDate(day).equals(hebrewDate)) return dedication(week, null);
            }
        }
        return null;
    }

    Map<String, Object> dedicationForDay(long millis, String subject) {
        for (Map<String, Object> week : weeks.values()) {
            long start = sundayOf(week).getTimeInMillis();
            // Seven days is 604,800,000 ms from the week's Jerusalem midnight, end excluded.
            if (millis >= start && millis < start + 7L * 24 * 3600 * 1000) return dedication(week, subject);
        }
        return null;
    }

    private static Calendar sundayOf(Map<String, Object> week) {
        String[] ymd = ((String) week.get("sunday_date")).split("-");
        Calendar day = Calendar.getInstance(JERUSALEM, Locale.US);
        day.clear();
        day.set(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
        return day;
    }

    private Map<String, Object> dedication(Map<String, Object> week, String subject) {
        Map<String, Object> dedication = new LinkedHashMap<>();
        dedication.put("title", "השבוע מוקדש");
        dedication.put("name", "לעילוי נשמת ר׳ שמואל בן אברהם" + (subject == null ? "" : " - " + subject));
        dedication.put("image", baseUrl + "/files/dedication.png");
        dedication.put("more", "הלימוד של " + week.get("title") + " מוקדש לזכרו.");
        return dedication;
    }

    Map<String, Object> configuration(String accessKey, String secretKey) {
        Map<String, Object> aws = new LinkedHashMap<>();
        aws.put("accessKey", accessKey);
        aws.put("secretKey", secretKey);
        Map<String, Object> advertise = new LinkedHashMap<>();
        advertise.put("image", baseUrl + "/files/advertise.png");
        advertise.put("link", "www.example.org/dvarmalchus");
        advertise.put("title", "מבצע חנוכה");
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("aws", aws);
        // The first week in insertion order is last week's Israel entry.
        config.put("inMemoryOf", dedication(weeks.values().iterator().next(), null));
        config.put("coverImage", baseUrl + "/files/cover.png");
        config.put("advertise", advertise);
        config.put("android", System.getProperty("stubserver.androidVersion", "5.0.0"));
        config.put("ios", "5.0.0");
        return config;
    }

    // ---------------------------------------------------------------- files

    private File file(String key) {
        File file = new File(bucket, key);
        file.getParentFile().mkdirs();
        return file;
    }

    /** Writes a one-page PDF with the text under the key, and gives the key back. */
    private String pdf(String key, String text) throws IOException {
        // Parentheses would end the PDF string literal, so they become brackets. The /Length below
        // counts characters, which equal bytes under ISO-8859-1.
        String stream = "BT /F1 16 Tf 36 520 Td (" + text.replace("(", "[").replace(")", "]") + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 595] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            // Each object's start offset feeds the xref table, which must point at "n 0 obj"
            // exactly.
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        // Entry 0 is the required free entry. Each entry is 20 bytes, so the object count plus one
        // sets /Size.
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) pdf.append(String.format("%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        Files.write(file(key).toPath(), pdf.toString().getBytes(StandardCharsets.ISO_8859_1));
        return key;
    }

    /** Half a second of a 440 Hz tone, 8 kHz 16-bit mono. */
    private void wav(String key) throws IOException {
        int samples = 4000;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("RIFF".getBytes(StandardCharsets.US_ASCII));
        int32(out, 36 + samples * 2);
        out.write("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        int32(out, 16);
        out.write(new byte[]{1, 0, 1, 0});
        int32(out, 8000);
        // The byte rate is 8000 samples a second times 2 bytes.
        int32(out, 16000);
        out.write(new byte[]{2, 0, 16, 0});
        out.write("data".getBytes(StandardCharsets.US_ASCII));
        int32(out, samples * 2);
        for (int i = 0; i < samples; i++) {
            short value = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000));
            out.write(value & 0xff);
            out.write((value >> 8) & 0xff);
        }
        Files.write(file(key).toPath(), out.toByteArray());
    }

    private static void int32(ByteArrayOutputStream out, int value) {
        for (int i = 0; i < 4; i++) out.write((value >> (8 * i)) & 0xff);
    }

    /** A 64x32 image of one colour. */
    private void png(String key, int rgb) throws IOException {
        int width = 64, height = 32;
        byte[] raw = new byte[height * (1 + width * 3)];
        for (int y = 0, i = 0; y < height; y++) {
            // Each PNG row starts with filter byte 0 (none), so a row is 1 + 64 * 3 = 193 bytes.
            raw[i++] = 0;
            for (int x = 0; x < width; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        // One deflate call must fit the whole output; a single colour compresses far below raw
        // size, so 64 spare bytes cover it.
        byte[] buffer = new byte[raw.length + 64];
        byte[] compressed = Arrays.copyOf(buffer, deflater.deflate(buffer));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        int32be(header, width);
        int32be(header, height);
        header.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", compressed);
        chunk(out, "IEND", new byte[0]);
        Files.write(file(key).toPath(), out.toByteArray());
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        int32be(out, data.length);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        int32be(out, (int) crc.getValue());
    }

    private static void int32be(ByteArrayOutputStream out, int value) {
        for (int i = 3; i >= 0; i--) out.write((value >> (8 * i)) & 0xff);
    }
}
