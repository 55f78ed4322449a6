/*
 * Shows the student's exam results as a table that can be filtered by outcome and reordered. The
 * exam strings come from HTMLParser over the current response. loadExams rebuilds every row from
 * them, sorts the rows, then hides those outside the spinner's category. The radio group triggers
 * a fresh parse and a reload with a different comparator, while the spinner only toggles the
 * visibility of rows already built. Both paths rely on materiasView and spinner being assigned in
 * onCreateView before any load.
 */
package com.elrito.frre.moduloestudiante.activities.sysacad.sections.academicstatus;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioGroup;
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

public class MateriasFragment extends InternalPlaceholderFragment {


    /**
     * Table whose NotaTableRow children are the exam rows; every visibility pass skips children of
     * any other type.
     */
    private TableLayout materiasView;
    private Spinner spinner;
    private RadioGroup radioSortGroup;

    /**
     * Starts with an empty arguments bundle, so getArguments() returns a bundle rather than null.
     */
    public MateriasFragment() {
        Bundle bundle = new Bundle();
        setArguments(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Set before calling super.onCreateView; the returned root has to hold the RHE table, the
        // spinner and the radioSort group looked up below, or the casts and listener calls fail.
        setFragmentId(R.layout.fragment_materias_table);
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        this.materiasView = (TableLayout) rootView.findViewById(R.id.RHE);
        setAllViewsAs(View.GONE);

        // Position 0 is selected up front, so the first load shows only rows with a grade of 4 or
        // more.
        spinner = (Spinner) rootView.findViewById(R.id.change_type_spinner);
        spinner.setSelection(0);
        spinner.setFocusable(true);
        spinner.requestFocus();
        spinner.setOnItemSelectedListener(spinnerListener);

        HTMLParser parser = HTMLParser.getParserFor(getMyCurrentResponse());
        ArrayList<String> examList = parser.getExamsMade();

        // loadExams reads both materiasView and spinner, so it can only run after both are
        // assigned above; a null comparator gives Materia's own order, the same as the radioFecha
        // choice.
        addListenerOnButton(rootView);
        loadExams(examList, null);
        return rootView;
    }

    private void addListenerOnButton(View rootView) {
        radioSortGroup = (RadioGroup) rootView.findViewById(R.id.radioSort);
        radioSortGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Progress is shown here and hidden at the end of loadExams; the response is
                // parsed again on every change rather than reusing the first list.
                showProgress(true);
                HTMLParser parser = HTMLParser.getParserFor(getMyCurrentResponse());
                ArrayList<String> examList = parser.getExamsMade();

                switch(checkedId){
                    case R.id.radioFecha:
                        loadExams(examList, null);
                        break;
                    case R.id.radioMateria:
                        // Each comparator sorts ascending by one Materia field using that field's
                        // compareTo.
                        loadExams(examList, new Comparator<Materia>() {
                            @Override
                            public int compare(Materia lhs, Materia rhs) {
                                return lhs.getMateria().compareTo(rhs.getMateria());
                            }
                        });
                        break;
                    case R.id.radioNota:
                        loadExams(examList, new Comparator<Materia>() {
                            @Override
                            public int compare(Materia lhs, Materia rhs) {
                                return lhs.getNota().compareTo(rhs.getNota());
                            }
                        });
                        break;
                    case R.id.radioPlan:
                        loadExams(examList, new Comparator<Materia>() {
                            @Override
                            public int compare(Materia lhs, Materia rhs) {
                                return lhs.getPlan().compareTo(rhs.getPlan());
                            }
                        });
                        break;
                }
            }

        });
    }

    /**
     * Rebuilds the whole table from raw exam strings: parse, sort, render, then filter by the
     * spinner. Each string is split on '#' and needs at least five fields; fields 0, 1, 2 and 4
     * build the Materia, and field 3 is not used. Strings with fewer fields are dropped silently,
     * so an empty list yields an empty table.
     */
    private void loadExams(ArrayList<String> examList, Comparator<Materia> comparator) {
        //Let's clean this thing first, since the whole thing gets reloaded
        materiasView.removeAllViews();
        ArrayList<Materia> ausentes = new ArrayList<>();
        ArrayList<Materia> aprobados = new ArrayList<>();
        ArrayList<Materia> desaprobados = new ArrayList<>();
        ArrayList<Materia> todos = new ArrayList<>();
        for (String exam : examList) {
            String[] data = exam.split("#");
            if(data.length >= 3) {
                // Field 2 is mapped to a numeric grade by Notas and written back as text, so
                // Materia receives the number instead of the original value. Trace: if the mapping
                // returns 7, data[2] becomes "7" and the exam goes to aprobados; 0 goes to
                // ausentes, 2 to desaprobados.
                int value = Notas.getNotaByValue(data[2]);
                data[2] = String.valueOf(value);
                if(data.length>4) {
                    Materia output = new Materia(data[0], data[1], data[2], data[4]);
                    if (data[2].equalsIgnoreCase("0")) {
                        ausentes.add(output);
                    }
                    else if (value < 4) {
                        desaprobados.add(output);
                    } else {
                        aprobados.add(output);
                    }
                    todos.add(output);
                }
            }

        }

        if(comparator != null){
            Collections.sort(todos, comparator);
        }else{
            // Without a comparator, Materia's Comparable order is used.
            Collections.sort(todos);
        }
        for (Materia exam : todos) {
            final NotaTableRow notaR = getTableRowView(exam);
            final TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
            materiasView.addView(notaR, layoutParams);
        }
        // Rows are added visible, so all are hidden first and only the matching category is shown
        // again; this switch must stay in step with the one in spinnerListener.
        setAllViewsAs(View.GONE);
        for(int i = 0; i < materiasView.getChildCount(); i++) {
            NotaTableRow notaTableRow;
            View nextChild = materiasView.getChildAt(i);
            if (nextChild instanceof NotaTableRow) {
                notaTableRow = (NotaTableRow) nextChild;
            } else {
                continue;
            }
            // Position 0 shows grades of 4 or above, 1 shows grade exactly 0, and 2 shows nonzero
            // grades below 4; any other position shows every row.
            switch (spinner.getSelectedItemPosition()) {
                case 0:
                    if (notaTableRow.getNota() >= 4) {
                        notaTableRow.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1:
                    if (notaTableRow.getNota() == 0) {
                        notaTableRow.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    if (notaTableRow.getNota() < 4 && notaTableRow.getNota() != 0) {
                        notaTableRow.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    setAllViewsAs(View.VISIBLE);
                    break;
            }

        }

        showProgress(false);
}

    /**
     * Builds one row holding one white TextView per '#'-separated field of Materia.toString(), so
     * the column order follows that string. The row is tagged with the grade, which the filters
     * read back through getNota().
     */
    private NotaTableRow getTableRowView(Materia exam){
        final NotaTableRow newRow = new NotaTableRow(getActivity(), exam.getNota());
        String[] data = exam.toString().split("#");
        for (String data1 : data) {
            final TextView text = new TextView(getActivity());
            text.setText(data1);
            text.setPadding(5, 5, 5, 5);
            final TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
            text.setLayoutParams(layoutParams);
            text.setTextColor(Color.WHITE);
            final TableLayout.LayoutParams parentLayoutParams = new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
            // Resets the row's own layout params on each pass; the value is the same every time.
            newRow.setLayoutParams(parentLayoutParams);
            newRow.addView(text);
        }
        return newRow;

    }

    /**
     * Applies one visibility to every NotaTableRow child and leaves other children alone.
     */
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
     * Only toggles the visibility of rows already built; it neither reparses nor resorts, so the
     * current ordering is kept.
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

                switch(pos){
                    case 0:
                        if(notaTableRow.getNota() >= 4){
                            notaTableRow.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 1:
                        if(notaTableRow.getNota() == 0){
                            notaTableRow.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 2:
                        if(notaTableRow.getNota() < 4 && notaTableRow.getNota() != 0){
                            notaTableRow.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Any other option shows every exam
                    default:
                        setAllViewsAs(View.VISIBLE);
                        break;
                }


            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };



}
