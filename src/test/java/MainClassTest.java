/*
 * Runs MainClass.main end to end as a user would, feeding a scripted input text and checking the
 * printed lines. The input lists a school count, each school's name and book lines, a command
 * count, then dated commands. Each test calls run, which swaps System.in and System.out for
 * in-memory streams, and then checks the result. Checks use either assertEquals on the full output
 * or assertPrints, which only needs the given lines to appear in order, so unrelated lines may sit
 * between them.
 */
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 像用户一样运行MainClass：输入来自标准输入，检查标准输出中打印的行
 */
public class MainClassTest {
    /**
     * 以给定的输入运行程序，返回打印的所有行
     */
    private static List<String> run(String input) {
        // Keep the real streams so the finally block can put them back; otherwise later tests and
        // the test runner would read from a spent input or write into this test's buffer.
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            System.setIn(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)));
            // Autoflush with UTF-8 makes every printed line reach the buffer before it is decoded
            // at the end, using the same charset.
            System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
            // No arguments are passed, so main gets all of its data from the replaced System.in.
            MainClass.main(new String[0]);
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        // The \R pattern splits on both \n and \r\n, and String.split drops trailing empty
        // strings, so a final newline adds no empty line to the list.
        return Arrays.asList(buffer.toString(StandardCharsets.UTF_8).split("\\R"));
    }

    /**
     * 检查这些行按顺序出现在输出中
     */
    private static void assertPrints(List<String> output, String... lines) {
        // One cursor is shared by all expected lines, so each must match at a later index than the
        // previous match. For output [a, x, b], expecting a then b passes (a at 0, x skipped, b at
        // 2), while b then a fails.
        int at = 0;
        for (String line : lines) {
            while (at < output.size() && !output.get(at).equals(line))
                at++;
            // On failure the message names the first line not found in order and dumps the whole
            // output.
            assertTrue(at < output.size(), "missing in order: " + line + "\n" + String.join("\n", output));
            // Stepping past the match means an expected line listed twice needs two matching
            // output lines, which the last test relies on.
            at++;
        }
    }

    @Test
    public void selfServiceMachineQueriesALendsCAndRefusesSameCAgain() {
        // One school with an A book and a C book. The same student then borrows C-0001 twice on
        // one day.
        List<String> out = run("""
                1
                BUAA 2
                A-0001 1 N
                C-0001 2 N
                3
                [2023-01-02] BUAA-1 borrowed A-0001
                [2023-01-02] BUAA-1 borrowed C-0001
                [2023-01-02] BUAA-1 borrowed C-0001
                """);
        // Exact match: the day-one arranging line comes first, the A book is only queried and
        // never lent, and the second C-0001 request is refused, with that copy moving from Shelf
        // to Stay.
        assertEquals(List.of(
                "[2023-01-01] arranging librarian arranged all the books",
                "[2023-01-02] BUAA-1 queried A-0001 from self-service machine",
                "[2023-01-02] self-service machine provided information of A-0001",
                "[2023-01-02] BUAA-1 queried C-0001 from self-service machine",
                "[2023-01-02] self-service machine provided information of C-0001",
                "[2023-01-02] self-service machine lent BUAA-C-0001 to BUAA-1",
                "[2023-01-02] BUAA-1 borrowed BUAA-C-0001 from self-service machine",
                "(State) [2023-01-02] C-0001 transfers from Shelf to Borrowed",
                "[2023-01-02] BUAA-1 queried C-0001 from self-service machine",
                "[2023-01-02] self-service machine provided information of C-0001",
                "[2023-01-02] self-service machine refused lending BUAA-C-0001 to BUAA-1",
                "(State) [2023-01-02] C-0001 transfers from Shelf to Stay"), out);
    }

    @Test
    public void borrowingLibrarianLendsOneBBookAtATime() {
        List<String> out = run("""
                1
                BUAA 2
                B-0001 1 N
                B-0002 1 N
                2
                [2023-01-02] BUAA-1 borrowed B-0001
                [2023-01-02] BUAA-1 borrowed B-0002
                """);
        // A student already holding a B book is refused a second one, and the refused copy moves
        // from Shelf to Stay.
        assertPrints(out,
                "[2023-01-02] borrowing and returning librarian lent BUAA-B-0001 to BUAA-1",
                "[2023-01-02] BUAA-1 borrowed BUAA-B-0001 from borrowing and returning librarian",
                "(State) [2023-01-02] B-0001 transfers from Shelf to Borrowed",
                "[2023-01-02] borrowing and returning librarian refused lending BUAA-B-0002 to BUAA-1",
                "(State) [2023-01-02] B-0002 transfers from Shelf to Stay");
    }

    @Test
    public void orderingKeepsThreeADayAndOneABookThenPurchasesAndLends() {
        // BUAA-1 takes the only C-0001. BUAA-2 then makes six requests that day: C-0001 twice,
        // plus C-0005, C-0006 and C-0007, which are not in the catalog. The last command is dated
        // after the purchase day, so the run goes past 2023-01-04.
        List<String> out = run("""
                1
                BUAA 1
                C-0001 1 N
                7
                [2023-01-02] BUAA-1 borrowed C-0001
                [2023-01-02] BUAA-2 borrowed C-0001
                [2023-01-02] BUAA-2 borrowed C-0001
                [2023-01-02] BUAA-2 borrowed C-0005
                [2023-01-02] BUAA-2 borrowed C-0006
                [2023-01-02] BUAA-2 borrowed C-0007
                [2023-01-05] BUAA-1 stole C-0001
                """);
        // Missing books ordered on 01-02 are bought on 01-04, arranged, and then lent by the
        // ordering librarian, moving from Stay to Borrowed.
        assertPrints(out,
                "[2023-01-02] BUAA-2 ordered BUAA-C-0001 from ordering librarian",
                "[2023-01-02] ordering librarian recorded BUAA-2's order of BUAA-C-0001",
                "[2023-01-02] BUAA-2 ordered BUAA-C-0005 from ordering librarian",
                "[2023-01-02] BUAA-2 ordered BUAA-C-0006 from ordering librarian",
                "[2023-01-04] BUAA-C-0005 got purchased by purchasing department in BUAA",
                "[2023-01-04] BUAA-C-0006 got purchased by purchasing department in BUAA",
                "[2023-01-04] arranging librarian arranged all the books",
                "[2023-01-04] ordering librarian lent BUAA-C-0005 to BUAA-2",
                "[2023-01-04] BUAA-2 borrowed BUAA-C-0005 from ordering librarian",
                "(State) [2023-01-04] C-0005 transfers from Stay to Borrowed");
        // The count matches only the student's "ordered" line, not the librarian's "recorded"
        // line, so a repeated order of the same book produces no second entry.
        assertEquals(1, out.stream().filter(l -> l.contains("ordered BUAA-C-0001")).count());
        // C-0007 may show up only in query lines, because that fourth order on the same day has no
        // effect.
        assertFalse(out.stream().anyMatch(l -> l.contains("C-0007")
                && !l.contains("queried") && !l.contains("information")));
    }

    @Test
    public void returnedBooksComeBackToTheShelfOnArrangingDay() {
        // Both books are borrowed on 01-02 and returned on 01-03, then borrowed by another student
        // on 01-04.
        List<String> out = run("""
                1
                BUAA 2
                B-0001 1 N
                C-0001 1 N
                6
                [2023-01-02] BUAA-1 borrowed B-0001
                [2023-01-02] BUAA-1 borrowed C-0001
                [2023-01-03] BUAA-1 returned B-0001
                [2023-01-03] BUAA-1 returned C-0001
                [2023-01-04] BUAA-2 borrowed B-0001
                [2023-01-04] BUAA-2 borrowed C-0001
                """);
        // B books go back through the librarian and C books through the machine. Both wait in Stay
        // until the 01-04 arranging, which makes them lendable again that day.
        assertPrints(out,
                "[2023-01-03] BUAA-1 returned BUAA-B-0001 to borrowing and returning librarian",
                "[2023-01-03] borrowing and returning librarian collected BUAA-B-0001 from BUAA-1",
                "(State) [2023-01-03] B-0001 transfers from Borrowed to Stay",
                "[2023-01-03] BUAA-1 returned BUAA-C-0001 to self-service machine",
                "[2023-01-03] self-service machine collected BUAA-C-0001 from BUAA-1",
                "(State) [2023-01-03] C-0001 transfers from Borrowed to Stay",
                "[2023-01-04] arranging librarian arranged all the books",
                "[2023-01-04] borrowing and returning librarian lent BUAA-B-0001 to BUAA-2",
                "[2023-01-04] self-service machine lent BUAA-C-0001 to BUAA-2");
    }

    @Test
    public void smearedBookIsFinedOnReturnAndRepaired() {
        // The C book is smeared while on loan and returned the next day.
        List<String> out = run("""
                1
                BUAA 1
                C-0001 1 N
                4
                [2023-01-02] BUAA-1 borrowed C-0001
                [2023-01-02] BUAA-1 smeared C-0001
                [2023-01-03] BUAA-1 returned C-0001
                [2023-01-04] BUAA-2 borrowed C-0001
                """);
        // On return the fine is printed before the return lines, and the repair moves the copy
        // from Stay to Repaired the same day. It can be lent again on 01-04.
        assertPrints(out,
                "[2023-01-03] BUAA-1 got punished by borrowing and returning librarian",
                "[2023-01-03] borrowing and returning librarian received BUAA-1's fine",
                "[2023-01-03] BUAA-1 returned BUAA-C-0001 to self-service machine",
                "[2023-01-03] self-service machine collected BUAA-C-0001 from BUAA-1",
                "(State) [2023-01-03] C-0001 transfers from Borrowed to Stay",
                "[2023-01-03] BUAA-C-0001 got repaired by logistics division in BUAA",
                "(State) [2023-01-03] C-0001 transfers from Stay to Repaired",
                "[2023-01-04] self-service machine lent BUAA-C-0001 to BUAA-2");
        //污损的外校图书还回后，之后借还的本馆图书仍属于本馆
        out = run("""
                2
                BUAA 1
                B-0002 1 N
                PKU 1
                B-0001 1 Y
                5
                [2023-01-02] BUAA-1 borrowed B-0001
                [2023-01-03] BUAA-1 smeared B-0001
                [2023-01-03] BUAA-1 returned B-0001
                [2023-01-03] BUAA-1 borrowed B-0002
                [2023-01-03] BUAA-1 returned B-0002
                """);
        // A smeared PKU book borrowed by a BUAA student is repaired in BUAA and shipped back the
        // same day, interleaved with a normal local return.
        assertPrints(out,
                "[2023-01-03] PKU-B-0001 got repaired by logistics division in BUAA",
                "[2023-01-03] BUAA-1 returned BUAA-B-0002 to borrowing and returning librarian",
                "[2023-01-03] PKU-B-0001 got transported by purchasing department in BUAA");
        // The local B-0002 keeps its BUAA prefix and is never labelled PKU after the foreign
        // return.
        assertFalse(out.stream().anyMatch(l -> l.contains("PKU-B-0002")));
    }

    @Test
    public void lostBookIsFinedAndFreesTheStudent() {
        List<String> out = run("""
                1
                BUAA 2
                B-0001 1 N
                B-0002 1 N
                3
                [2023-01-02] BUAA-1 borrowed B-0001
                [2023-01-02] BUAA-1 lost B-0001
                [2023-01-02] BUAA-1 borrowed B-0002
                """);
        // Losing a B book brings a fine and frees the student to borrow another B book at once.
        assertPrints(out,
                "[2023-01-02] BUAA-1 got punished by borrowing and returning librarian",
                "[2023-01-02] borrowing and returning librarian received BUAA-1's fine",
                "[2023-01-02] borrowing and returning librarian lent BUAA-B-0002 to BUAA-1");
    }

    @Test
    public void unknownActionPrintsWrongInput() {
        // The action word stole is not accepted by the program.
        List<String> out = run("""
                1
                BUAA 1
                B-0001 1 N
                1
                [2023-01-02] BUAA-1 stole B-0001
                """);
        // Exact output: only the day-one arranging line and then wrong input are printed.
        assertEquals(List.of("[2023-01-01] arranging librarian arranged all the books", "wrong input"), out);
    }

    @Test
    public void borrowingFromAnotherSchoolIsTransportedAndLent() {
        // PKU students ask for a B book that only BUAA lists, and BUAA-1 asks twice for a C book
        // that only PKU lists. PKU-2 asks again on the next day.
        List<String> out = run("""
                2
                BUAA 1
                B-0001 1 Y
                PKU 1
                C-0002 1 Y
                5
                [2023-01-02] PKU-1 borrowed B-0001
                [2023-01-02] PKU-3 borrowed B-0001
                [2023-01-02] BUAA-1 borrowed C-0002
                [2023-01-02] BUAA-1 borrowed C-0002
                [2023-01-03] PKU-2 borrowed B-0001
                """);
        // Books from another school are shipped out on the request day, received the next day, and
        // then lent by the purchasing department. PKU-3, who asks on the same day, falls back to
        // an order.
        assertPrints(out,
                "[2023-01-02] PKU-3 ordered PKU-B-0001 from ordering librarian",
                "[2023-01-02] BUAA-B-0001 got transported by purchasing department in BUAA",
                "[2023-01-02] PKU-C-0002 got transported by purchasing department in PKU",
                "[2023-01-03] BUAA-B-0001 got received by purchasing department in PKU",
                "[2023-01-03] PKU-C-0002 got received by purchasing department in BUAA",
                "[2023-01-03] purchasing department lent BUAA-B-0001 to PKU-1",
                "[2023-01-03] PKU-1 borrowed BUAA-B-0001 from purchasing department",
                "(State) [2023-01-03] B-0001 transfers from Outside to Outside",
                "[2023-01-03] purchasing department lent PKU-C-0002 to BUAA-1",
                "[2023-01-03] BUAA-1 borrowed PKU-C-0002 from purchasing department",
                "[2023-01-03] PKU-2 ordered PKU-B-0001 from ordering librarian");
        // Although BUAA-1 asks twice, PKU ships C-0002 only once.
        assertEquals(1, out.stream().filter(l -> l.contains("PKU-C-0002 got transported")).count());
        // BUAA likewise ships B-0001 once, even with three PKU requests over two days.
        assertEquals(1, out.stream().filter(l -> l.contains("BUAA-B-0001 got transported")).count());
    }

    @Test
    public void returningTwoBooksOfAnotherSchoolShipsBothBack() {
        // Two PKU students each borrow one of BUAA's B-0001 copies, return them on 01-05, and BUAA
        // students borrow them on 01-08.
        List<String> out = run("""
                2
                BUAA 1
                B-0001 2 Y
                PKU 1
                C-0002 1 Y
                6
                [2023-01-02] PKU-1 borrowed B-0001
                [2023-01-02] PKU-2 borrowed B-0001
                [2023-01-05] PKU-1 returned B-0001
                [2023-01-05] PKU-2 returned B-0001
                [2023-01-08] BUAA-1 borrowed B-0001
                [2023-01-08] BUAA-2 borrowed B-0001
                """);
        // Each returned copy is shipped back on 01-05 and received on 01-06. Both are arranged on
        // 01-07 and lent on 01-08, so every duplicated line must appear twice.
        assertPrints(out,
                "[2023-01-05] BUAA-B-0001 got transported by purchasing department in PKU",
                "[2023-01-05] BUAA-B-0001 got transported by purchasing department in PKU",
                "[2023-01-06] BUAA-B-0001 got received by purchasing department in BUAA",
                "[2023-01-06] BUAA-B-0001 got received by purchasing department in BUAA",
                "[2023-01-07] arranging librarian arranged all the books",
                "[2023-01-08] borrowing and returning librarian lent BUAA-B-0001 to BUAA-1",
                "[2023-01-08] borrowing and returning librarian lent BUAA-B-0001 to BUAA-2");
    }
}
