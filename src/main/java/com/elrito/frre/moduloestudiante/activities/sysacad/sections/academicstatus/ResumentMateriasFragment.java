/*
 * Lists subjects by curriculum year with a tick or cross showing whether each has been passed,
 * filtered by year through a spinner. Subjects come from the internal response, while passed exams
 * come from the current response through getAprobados. loadExams matches the two by Materia
 * equality or, failing that, by a case-insensitive edit distance on getMateria(). Each row carries
 * the year as its NotaTableRow value, which both the load and the spinner listener use for
 * filtering.
 */
package com.elrito.frre.moduloestudiante.activities.sysacad.sections.academicstatus;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.elrito.frre.moduloestudiante.R;
import com.elrito.frre.moduloestudiante.comps.NotaTableRow;
import com.elrito.frre.moduloestudiante.constants.Notas;
import com.elrito.frre.moduloestudiante.logic.Materia;
import com.elrito.frre.moduloestudiante.net.HTMLParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ResumentMateriasFragment extends InternalPlaceholderFragment {

    private TableLayout materiasView;
    private Spinner spinner;

    public ResumentMateriasFragment() {
        Bundle bundle = new Bundle();
        setArguments(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        setFragmentId(R.layout.fragment_materias_resumen);
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        this.materiasView = (TableLayout) rootView.findViewById(R.id.RHE);
        setAllViewsAs(View.GONE);



        spinner = (Spinner) rootView.findViewById(R.id.change_type_spinner);
        // Position 5 means every year, so all rows show on first load.
        spinner.setSelection(5);
        spinner.setFocusable(true);
        spinner.requestFocus();
        spinner.setOnItemSelectedListener(spinnerListener);

        // Subjects are read from the internal response here, but the passed list built inside
        // loadExams comes from the current response, so both must be set before the view is
        // created.
        HTMLParser parser = HTMLParser.getParserFor(getMyInternalResponse());
        ArrayList<String> examList = parser.getExamsMade();
        loadExams(examList, null);

        return rootView;
    }


    /**
     * Rebuilds the table. Each '#'-split string with at least five fields becomes a Materia from
     * field 2 and from field 0 parsed as an integer; a non-numeric field 0 throws
     * NumberFormatException. The grade is then overwritten as a flag, 10 if passed and 0
     * otherwise. Sorting happens only when a comparator is given, so with null the rows keep parse
     * order.
     */
    private void loadExams(ArrayList<String> examList, Comparator<Materia> comparator) {
        materiasView.removeAllViews();
        ArrayList<Materia> todos = new ArrayList<>();
        ArrayList<Materia> aprobados = getAprobados();
        for (String exam : examList) {
            String[] data = exam.split("#");
            if(data.length >= 3) {
                if(data.length>4) {
                    Materia output = new Materia(data[2],
                            Integer.parseInt(data[0]));
                    // Counts as passed if an equal Materia is in the list or any passed name is
                    // fewer than 6 edits away; e.g. "Fisica I" against "Física I" is one
                    // substitution, distance 1, so it matches.
                    if(aprobados.indexOf(output) == -1 &&
                            !contains(output, aprobados)) {
                        output.setNota(0);
                    }else{
                        output.setNota(10);
                    }
                    todos.add(output);
                }
            }

        }
        if(comparator != null){
            Collections.sort(todos, comparator);
        }
        for (Materia exam : todos) {
            final NotaTableRow notaR = getTableRowView(exam);
            final TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
            materiasView.addView(notaR, layoutParams);
        }
        setAllViewsAs(View.GONE);
        for(int i = 0; i < materiasView.getChildCount(); i++) {
            NotaTableRow notaTableRow;
            View nextChild = materiasView.getChildAt(i);
            if (nextChild instanceof NotaTableRow) {
                notaTableRow = (NotaTableRow) nextChild;
            } else {
                continue;
            }
            int pos = spinner.getSelectedItemPosition();
            // The row's value is the subject's year, so year minus one is compared with the
            // position: a year-3 subject gives anio 2 and shows at position 2, while position 5
            // shows every row.
            int anio = notaTableRow.getNota() -1;
            if((anio - pos) == 0 || pos == 5) {
                notaTableRow.setVisibility(View.VISIBLE);
            }

        }

        showProgress(false);
    }

    /**
     * Linear scan that stops at the first passed subject whose name is under 6 edits away; an
     * empty list returns false.
     */
    private boolean contains(Materia output, ArrayList<Materia> aprobados) {
        boolean found = false;
        for (Materia materia : aprobados) {
            int distance = distance(output.getMateria(), materia.getMateria());
            if(distance < 6){
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Case-insensitive Levenshtein distance kept in a single row of b.length()+1 costs, taking
     * O(|a|·|b|) time. Before row i, costs[j] holds the distance from a's first i-1 chars to b's
     * first j chars, and nw carries the diagonal value about to be overwritten. Example: "kitten"
     * to "sitting" gives 3, from two substitutions and one insertion. If either string is empty,
     * the result is the other's length.
     */
    public static int distance(String a, String b) {
        a = a.toLowerCase();
        b = b.toLowerCase();
        // i == 0
        int [] costs = new int [b.length() + 1];
        for (int i = 0; i < costs.length; i++)
            costs[i] = i;
        for (int i = 1; i <= a.length(); i++) {
            // j == 0; nw = lev(i - 1, j)
            costs[0] = i;
            int nw = i - 1;
            for (int j = 1; j <= b.length(); j++) {
                // Takes the lower of deletion or insertion (a neighbour cost plus one) and
                // substitution (the diagonal, free when the characters match).
                int cj = Math.min(1 + Math.min(costs[j], costs[j - 1]), a.charAt(i - 1) == b.charAt(j - 1) ? nw : nw + 1);
                // Saves the old costs[j] first, because it becomes the diagonal for column j+1.
                nw = costs[j];
                costs[j] = cj;
            }
        }
        return costs[b.length()];
    }


    private class GetAchiviements extends AsyncTask<ArrayList<Materia>, Void, String> {
        @Override
        protected String doInBackground(ArrayList<Materia>... todosLos) {
            ArrayList<Materia> todos = todosLos[0];
            for (Materia materia : todos) {

            }
            return null;
        }


        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(String achiv) {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Parses the current response the same way as the exam table: at least five fields, field 2
     * mapped through Notas, and only grades that are nonzero and at least 4 kept.
     */
    private ArrayList<Materia> getAprobados(){
        HTMLParser parser = HTMLParser.getParserFor(getMyCurrentResponse());
        ArrayList<String> examList = parser.getExamsMade();
        ArrayList<Materia> aprobados = new ArrayList<>();
        for (String s : examList) {
            String[] data = s.split("#");
            if (data.length >= 3) {
                int value = Notas.getNotaByValue(data[2]);
                data[2] = String.valueOf(value);
                if (data.length > 4) {
                    Materia output = new Materia(data[0], data[1], data[2], data[4]);
                    if (!data[2].equalsIgnoreCase("0") && value >= 4) {
                        aprobados.add(output);
                    }
                }
            }
        }
        return aprobados;
    }

    /**
     * Builds a row of three cells: the year, getMateria() and an icon, which is ok when the grade
     * flag is 10 and close otherwise. The row is tagged with the year instead of the grade, since
     * that is what the year filter reads.
     */
    private NotaTableRow getTableRowView(Materia exam) {
        final NotaTableRow newRow = new NotaTableRow(getActivity(), exam.getAnio());
        final TextView text = new TextView(getActivity());
        text.setText("" + exam.getAnio());
        text.setPadding(5, 5, 5, 5);
        final TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        text.setLayoutParams(layoutParams);
        text.setTextColor(Color.WHITE);
        TableLayout.LayoutParams parentLayoutParams = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
        newRow.setLayoutParams(parentLayoutParams);
        newRow.addView(text);

        final TextView text2 = new TextView(getActivity());
        text2.setText(exam.getMateria());
        text2.setPadding(5, 5, 5, 5);
        final TableRow.LayoutParams layoutParams2 = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        text2.setLayoutParams(layoutParams2);
        text2.setTextColor(Color.WHITE);
        TableLayout.LayoutParams parentLayoutParams2 = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
        newRow.setLayoutParams(parentLayoutParams2);
        newRow.addView(text2);

        final ImageView img = new ImageView(getActivity());
        img.setImageResource(exam.getNota() == 10 ?
                R.drawable.ic_1420949297_ok : R.drawable.ic_1420949231_close);
        img.setPadding(5, 5, 5, 5);
        final TableRow.LayoutParams img_layoutParams = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        img.setLayoutParams(img_layoutParams);
        TableLayout.LayoutParams img_parentLayoutParams2 = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
        newRow.setLayoutParams(img_parentLayoutParams2);
        newRow.addView(img);
        return newRow;
    }

    private void setAllViewsAs(int visibilityMode) {
        for(int i = 0; i < materiasView.getChildCount(); i++){
            NotaTableRow notaTableRow;
            View nextChild = materiasView.getChildAt(i);
            if(nextChild instanceof NotaTableRow){
                notaTableRow = (NotaTableRow)nextChild;
            }else{
                continue;
            }
            notaTableRow.setVisibility(visibilityMode);
        }
    }

    /**
     * Shows only rows whose year is pos + 1, or all rows at position 5; rows are not rebuilt.
     */
    private AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            setAllViewsAs(View.GONE);
            for(int i = 0; i < materiasView.getChildCount(); i++){
                NotaTableRow notaTableRow;
                View nextChild = materiasView.getChildAt(i);
                if(nextChild instanceof NotaTableRow){
                    notaTableRow = (NotaTableRow)nextChild;
                }else{
                    continue;
                }
                int anio = notaTableRow.getNota() -1;
                if((anio - pos) == 0 || pos == 5){
                    notaTableRow.setVisibility(View.VISIBLE);
                }
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };


}
