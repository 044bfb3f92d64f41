/*
 * Calls static helpers of the mail app directly and asserts their output for chosen inputs. The
 * date test builds times relative to now so that each lands in one of the three display forms. The
 * other tests use fixed strings for file suffixes, icons and sizes, address, phone and account
 * checks, pinyin sort letters and keys, and mail text cleanup, reply prefixes and link markup.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sd.quantum.email.contact.CharacterParser;
import com.sd.quantum.email.contact.SortToken;
import com.sd.quantum.email.gdmy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** The rules the screens rest on: date texts, file types, address and account checks, pinyin sort keys. */
@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {

    @Test
    public void sendTimesShowLessTheNearerTheyAre() {
        Calendar now = Calendar.getInstance();
        // A time of now shows hours and minutes only.
        assertTrue(DateUtil.formatDate(now.getTimeInMillis()).matches("\\d\\d:\\d\\d"));

        Calendar sameYear = (Calendar) now.clone();
        // Day 1 of this year, or day 2 when today is day 1, gives a date in this year that is not
        // today, shown as month-day and time.
        sameYear.set(Calendar.DAY_OF_YEAR, now.get(Calendar.DAY_OF_YEAR) == 1 ? 2 : 1);
        assertTrue(DateUtil.formatDate(sameYear.getTimeInMillis()).matches("\\d\\d-\\d\\d \\d\\d:\\d\\d"));

        Calendar earlier = (Calendar) now.clone();
        earlier.add(Calendar.YEAR, -1);
        // A year back shows a full date that begins with that year.
        assertTrue(DateUtil.formatDate(earlier.getTimeInMillis()).startsWith(String.valueOf(earlier.get(Calendar.YEAR)) + "-"));
    }

    @Test
    public void fileTypesComeFromTheSuffix() {
        // Suffix case is ignored: .PDF maps to the pdf icon.
        assertEquals(R.drawable.file_picker_pdf, FileUtils.getFileTypeIcon("report.PDF"));
        // A JPG is expected to give -1 rather than an icon, while a name with no suffix gets the
        // default icon.
        assertEquals(-1, FileUtils.getFileTypeIcon("photo.JPG"));
        assertEquals(R.drawable.file_picker_def, FileUtils.getFileTypeIcon("archive"));
        assertTrue(FileTypeHelper.isImageUrl("https://host/a/pic.png?size=2"));
        // Only the end of the path counts: png as a folder name is no image, while a query string
        // after .png is ignored.
        assertFalse(FileTypeHelper.isImageUrl("https://host/png/page.html"));
        // The dot in folder x.y is not taken for a suffix, and a name without a dot gives an empty
        // string.
        assertEquals(".jpeg", FileNameUtil.getSuffix("/sdcard/x.y/pic.jpeg"));
        assertEquals("", FileNameUtil.getSuffix("/sdcard/x.y/README"));
        // 1536 bytes is 1536 / 1024 = 1.5 KB; zero gives 0 B.
        assertEquals("1.5 KB", FileUtils.formatFileSize(1536));
        assertEquals("0 B", FileUtils.formatFileSize(0));
        assertTrue(FileOpenUtil.Companion.isTypeMatch("/a/Plan.DOCX", "doc"));
        // A suffix no type knows matches unknown, while a known one such as pdf does not.
        assertTrue(FileOpenUtil.Companion.isTypeMatch("/a/data.xyz", "unknown"));
        assertFalse(FileOpenUtil.Companion.isTypeMatch("/a/data.pdf", "unknown"));
    }

    @Test
    public void addressesAndAccountsAreChecked() {
        assertTrue(AddressNameUtil.isValidAddress("bob.lee@mail.example.net"));
        // An http URL with an IP and a port is accepted, but a mail domain without a dot and an
        // ftp URL are not.
        assertTrue(AddressNameUtil.isValidAddress("http://127.0.0.1:18080"));
        assertFalse(AddressNameUtil.isValidAddress("bob@localhost"));
        assertFalse(AddressNameUtil.isValidAddress("ftp://127.0.0.1:21"));
        assertTrue(AddressNameUtil.isValidPhone("13800000000"));
        // Ten digits are one fewer than the eleven of the accepted number.
        assertFalse(AddressNameUtil.isValidPhone("1380000000"));

        assertTrue(UuidUtil.isLegalAccount("13800000000"));
        assertTrue(UuidUtil.isLegalAccount("+8613800000000"));
        // Accounts are refused when they hold ../ or start with a dot, when they equal MsgDB, and
        // when null; an optional leading + is allowed.
        assertFalse(UuidUtil.isLegalAccount("../13800000000"));
        assertFalse(UuidUtil.isLegalAccount(".hidden"));
        assertFalse(UuidUtil.isLegalAccount("MsgDB"));
        assertFalse(UuidUtil.isLegalAccount(null));
    }

    @Test
    public void namesSortByTheirPinyin() {
        // The sort letter is the upper-cased first pinyin letter for Chinese and the first letter
        // for Latin text; digits and the empty string give #.
        assertEquals("Z", CharacterParser.getSortLetter("张三"));
        assertEquals("A", CharacterParser.getSortLetter("alice"));
        assertEquals("#", CharacterParser.getSortLetter("123"));
        assertEquals("#", CharacterParser.getSortLetter(""));
        // The simple spell takes each part's first letter, z and s for 张三 then t and l; the whole
        // spell joins all parts lower-cased without spaces.
        SortToken token = CharacterParser.parseSortKey("张三 Tom Lee");
        assertEquals("zstl", token.simpleSpell);
        assertEquals("zhangsantomlee", token.wholeSpell);
    }

    @Test
    public void mailTextRulesOfTheReadingAndWritingScreens() {
        // Tags are stripped and &nbsp; becomes a plain space.
        assertEquals("Hello world", HtmlTextHelper.htmlToText("<p>Hello&nbsp;<b>world</b></p>"));
        // br tags, the line break and the space are removed, so a wrapped Base64 body joins into
        // one string.
        assertEquals("QUFBQQ==", HtmlTextHelper.cleanText("<br>QUFB\n QQ==</br>"));
        assertTrue(AddressNameUtil.isBase64("QUFBQQ=="));
        // The padded eight-character string passes; the five-character one is refused.
        assertFalse(AddressNameUtil.isBase64("QUFBQ"));
        // Leading spaces are skipped and the first letter is upper-cased.
        assertEquals("Z", AddressNameUtil.getHeadText(" zoe"));
        // The prefix depends on language and kind: CH with 1 gives the Chinese reply prefix, and
        // EN with 2 the forward prefix with its trailing space.
        assertEquals("回复：", ReplySubjectHelper.buildSubjectPrefix("CH", 1));
        assertEquals("Fw: ", TextUtil.convert("EN", 2));
        // convertLink gets the literal $0, so the span it returns becomes the replacement
        // template, and replaceAll puts each linkRegex match into it.
        assertEquals("a <span class=\"content-mail\">x@y.org</span>",
                "a x@y.org".replaceAll(AddressNameUtil.linkRegex, LocalDataHelper.convertLink("$0")));
    }
}
