/*
 * Plain JUnit tests, with no Android runtime, of Util.extractQuestion. extract builds one question
 * object as JSON from an id, a question_type given as a number or a string, and extra fields, then
 * parses it. The tests check which question class each type yields, which fields it reads, and the
 * defaults it fills in when values are missing, zero or unreadable.
 */
package com.galtevik.lightcastledata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galtevik.lightcastledata.model.question.CheckBoxQuestion;
import com.galtevik.lightcastledata.model.question.DateQuestion;
import com.galtevik.lightcastledata.model.question.GridQuestion;
import com.galtevik.lightcastledata.model.question.HeaderQuestion;
import com.galtevik.lightcastledata.model.question.OpenGridQuestion;
import com.galtevik.lightcastledata.model.question.Question;
import com.galtevik.lightcastledata.model.question.RadioButtonQuestion;
import com.galtevik.lightcastledata.model.question.RankQuestion;
import com.galtevik.lightcastledata.model.question.ScaleQuestion;
import com.galtevik.lightcastledata.utils.Util;
import com.google.gson.JsonParser;

import java.util.Arrays;

import org.junit.Test;

/** Util.extractQuestion: the question each type becomes, and the defaults it fills in. */
public class ExtractQuestionTest {

    /**
     * These are the fields every question except a header carries.
     */
    private static final String COMMON = "\"question\": \"Q\", \"isrequired\": true, \"helptext\": \"H\"";

    private static Question extract(int id, Object type, String fields) {
        // A String type is quoted, so question_type arrives as a JSON string. Any other value is
        // written bare.
        String typeJson = type instanceof String ? "\"" + type + "\"" : String.valueOf(type);
        // An empty fields string adds no comma. For example, extract(9, 8, "") builds {"id": 9,
        // "question_type": 8}.
        String json = "{\"id\": " + id + ", \"question_type\": " + typeJson + (fields.isEmpty() ? "" : ", " + fields) + "}";
        return Util.extractQuestion(new JsonParser().parse(json).getAsJsonObject());
    }

    @Test
    public void eachTypeBecomesItsQuestion() {
        // Types 1 and 2 both give the base Question class, with the id, text, help text and
        // required flag read from the JSON.
        for (int type : new int[]{1, 2}) {
            Question plain = extract(type, type, COMMON);
            assertEquals(Question.class, plain.getClass());
            assertEquals(type, plain.getQuestionId());
            assertEquals("Q", plain.getQuestionString());
            assertEquals("H", plain.getHelpText());
            assertTrue(plain.isRequired());
        }

        // A header carries no COMMON fields. Its header text becomes the question string, and its
        // description becomes the help text.
        Question header = extract(3, 99, "\"header\": \"Part A\", \"headerdescription\": \"About A\"");
        assertEquals(HeaderQuestion.class, header.getClass());
        assertEquals("Part A", header.getQuestionString());
        assertEquals("About A", header.getHelpText());

        // The number 2 in the options comes back as the string "2". "other" missing or 0 leaves it
        // off, and 1 turns it on.
        RadioButtonQuestion radio = (RadioButtonQuestion) extract(4, 3, COMMON + ", \"option\": [\"a\", 2]");
        assertEquals(RadioButtonQuestion.class, radio.getClass());
        assertEquals(Arrays.asList("a", "2"), radio.getOptions());
        assertFalse(radio.isOthersEnabled());
        assertTrue(((RadioButtonQuestion) extract(4, 3, COMMON + ", \"option\": [\"a\"], \"other\": 1")).isOthersEnabled());
        assertFalse(((RadioButtonQuestion) extract(4, 3, COMMON + ", \"option\": [\"a\"], \"other\": 0")).isOthersEnabled());

        // All three checkbox values (maxans, minans and other) are read when present.
        CheckBoxQuestion checkBox = (CheckBoxQuestion) extract(5, 4, COMMON
                + ", \"option\": [\"x\", \"y\", \"z\"], \"maxans\": 2, \"minans\": 1, \"other\": 1");
        assertEquals(CheckBoxQuestion.class, checkBox.getClass());
        assertEquals(Arrays.asList("x", "y", "z"), checkBox.getOptions());
        assertEquals(2, checkBox.getMaxAns());
        assertEquals(1, checkBox.getMinAns());
        assertTrue(checkBox.isOthersEnabled());

        // rowmaxans mixes the string "1" and the number 2, and both come back as strings.
        GridQuestion grid = (GridQuestion) extract(6, 5, COMMON
                + ", \"option\": {\"row\": [\"r1\", \"r2\"], \"col\": [\"c1\"], \"rowmaxans\": [\"1\", 2]}");
        assertEquals(GridQuestion.class, grid.getClass());
        assertEquals(Arrays.asList("r1", "r2"), grid.getRowNameList());
        assertEquals(Arrays.asList("c1"), grid.getColumnNameList());
        assertEquals(Arrays.asList("1", "2"), grid.getRowMaxAnsList());

        RankQuestion rank = (RankQuestion) extract(7, 6, COMMON + ", \"option\": [\"p\", \"q\"], \"choosefrom\": 2");
        assertEquals(RankQuestion.class, rank.getClass());
        assertEquals(Arrays.asList("p", "q"), rank.getOptions());
        assertEquals(2, rank.getChooseFrom());

        // The scale's range comes from spinstart and spinend, and its end labels from labelstart
        // and labelend.
        ScaleQuestion scale = (ScaleQuestion) extract(8, 7, COMMON
                + ", \"option\": {\"spinstart\": 1, \"spinend\": 10, \"labelstart\": \"Low\", \"labelend\": \"High\"}");
        assertEquals(ScaleQuestion.class, scale.getClass());
        assertEquals(1, scale.getStartRange());
        assertEquals(10, scale.getEndRange());
        assertEquals("Low", scale.getStartLabel());
        assertEquals("High", scale.getEndLabel());

        // A date question needs only the common fields.
        assertEquals(DateQuestion.class, extract(9, 8, COMMON).getClass());

        // 9 and any type without a branch of its own are open grids.
        for (int type : new int[]{9, 42}) {
            // The number 42 has no branch of its own, yet it gives the same class and fields as 9.
            OpenGridQuestion openGrid = (OpenGridQuestion) extract(10, type, COMMON
                    + ", \"option\": {\"row\": [\"r\"], \"col\": [\"c1\", \"c2\"]}");
            assertEquals(OpenGridQuestion.class, openGrid.getClass());
            assertEquals(Arrays.asList("r"), openGrid.getRowNameList());
            assertEquals(Arrays.asList("c1", "c2"), openGrid.getColumnNameList());
        }

        // question_type may come as a numeric string.
        assertEquals(CheckBoxQuestion.class, extract(11, "4", COMMON + ", \"option\": [\"x\"]").getClass());
        // A header is chosen from the string "99" just as from the number.
        assertEquals(HeaderQuestion.class, extract(12, "99", "\"header\": \"h\", \"headerdescription\": \"d\"").getClass());
    }

    @Test
    public void checkBoxAndGridDefaults() {
        String options = COMMON + ", \"option\": [\"x\"]";
        CheckBoxQuestion noLimits = (CheckBoxQuestion) extract(1, 4, options);
        // With no maxans, minans or other, the defaults are a maximum of 50, a minimum of 0, and
        // other off.
        assertEquals(50, noLimits.getMaxAns());
        assertEquals(0, noLimits.getMinAns());
        assertFalse(noLimits.isOthersEnabled());

        // A maximum of 0 is replaced by 99 rather than kept.
        assertEquals(99, ((CheckBoxQuestion) extract(1, 4, options + ", \"maxans\": 0")).getMaxAns());

        // Limits sent as strings are read too; a "0" maximum still means no practical limit.
        CheckBoxQuestion asStrings = (CheckBoxQuestion) extract(1, 4, options + ", \"maxans\": \"3\", \"minans\": \"1\"");
        // The string "3" and the string "1" are read as the numbers 3 and 1.
        assertEquals(3, asStrings.getMaxAns());
        assertEquals(1, asStrings.getMinAns());
        assertEquals(99, ((CheckBoxQuestion) extract(1, 4, options + ", \"maxans\": \"0\"")).getMaxAns());

        // A value that is no number keeps the default.
        assertEquals(50, ((CheckBoxQuestion) extract(1, 4, options + ", \"maxans\": \"many\"")).getMaxAns());

        // "other" that is not 1, or not a number, leaves the free-text answer off.
        assertFalse(((CheckBoxQuestion) extract(1, 4, options + ", \"other\": \"yes\"")).isOthersEnabled());

        GridQuestion grid = (GridQuestion) extract(2, 5, COMMON + ", \"option\": {\"row\": [\"r\"], \"col\": [\"c\"]}");
        // Without rowmaxans the list is empty rather than null, since a null here would make
        // isEmpty throw.
        assertTrue(grid.getRowMaxAnsList().isEmpty());
    }
}
